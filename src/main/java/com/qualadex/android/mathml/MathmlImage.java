package com.qualadex.android.mathml;

/**
 * A MathML element to be rendered into an image: its row id, the MD5 hash of the element as name, and the URL-encoded element.
 */
public class MathmlImage {

    public int id;

    public String name;

    public String url_content;
}
