/*
 * Finds MathML <math> elements in the String values of a map and turns each into a MathmlImage.
 * Each image is named by the MD5 hex of the element's markup and carries the URL-encoded markup
 * with a color attribute set. Two helpers map an environment key to a server base URL and swap the
 * default black in image content for another color.
 */
package com.qualadex.android.mathml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathmlUtils {
    public static final String DEFAULT_COLOR = "#000000";

    /**
     * Keyed by environment name, so getMahtmServerUrl returns null for any key not put here. The
     * map is public and mutable, so entries can be changed at runtime.
     */
    public static HashMap<String, String> sMathmlUrlTypes;
    static {
        sMathmlUrlTypes = new HashMap<>();
        sMathmlUrlTypes.put("production", "https://mathml-production.example/");
        sMathmlUrlTypes.put("staging", "https://mathml-staging.example/");
        sMathmlUrlTypes.put("development", "https://mathml-development.example/");
    }

    @Nullable
    public static String getColoredImage(
            @Nullable String content,
            @NonNull String color) {
        if (content != null) {
            // DEFAULT_COLOR is used as a regex and color as a replacement string, so a '$' or '\'
            // in color is treated specially. For example, fill="#000000" with "#ff0000" becomes
            // fill="#ff0000".
            return content.replaceAll(DEFAULT_COLOR, color);
        }

        return content;
    }

    @Nullable
    public static String getMD5Hash(@NonNull String content) {
        String result = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content.getBytes());

            byte byteData[] = messageDigest.digest();

            StringBuilder hashString = new StringBuilder();
            for (byte b : byteData) {
                // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two digits
                // including any leading zero. Byte 0x0A gives "10a" and then "0a", and byte -1
                // gives "1ff" and then "ff". The 16-byte digest yields 32 characters.
                hashString.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }

            result = hashString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Nullable
    public static String getMahtmServerUrl(@NonNull String environment) {
        return sMathmlUrlTypes.get(environment);
    }

    @Nullable
    public static Elements getMathmlElements(@Nullable String content) {
        Elements elements = null;

        if (content != null) {
            elements = Utils.createJsoupDocument(content).getElementsByTag("math");
        }

        return elements;
    }

    @NonNull
    public static ArrayList<MathmlImage> processContentForMathmlImages(@NonNull Map<String, Object> json) throws IOException {
        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();

        // Only top-level values are scanned. Entries whose value is not a String, such as nested
        // maps or lists, add nothing.
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            MathmlUtils.extractMathmIntoList(entry, mathmlImages);
        }

        return mathmlImages;
    }

    public static void extractMathmIntoList(@NonNull Map.Entry<String, Object> entry, @NonNull ArrayList<MathmlImage> mathmlImageList) throws IOException {
        Object value = entry.getValue();

        if (value instanceof String) {
            Elements elements = MathmlUtils.getMathmlElements((String) value);

            if (elements != null && elements.size() > 0) {
                for (Element element : elements) {
                    // The hash is taken before the color attribute is set, so it reflects the
                    // markup as received. Identical elements give the same name, and each one is
                    // still added.
                    String hash = MathmlUtils.getMD5Hash(element.toString());

                    if (hash != null) {
                        MathmlImage mathmlImage = new MathmlImage();
                        mathmlImage.name = hash;
                        // jsoup's attr(key, value) sets the attribute on the element and returns
                        // it, so the encoded markup always carries color="#000000", replacing any
                        // existing color. URLEncoder with a named charset declares
                        // UnsupportedEncodingException, an IOException, which is why these methods
                        // throw IOException.
                        mathmlImage.url_content = URLEncoder.encode(element.attr("color", DEFAULT_COLOR).toString(), "UTF-8");

                        mathmlImageList.add(mathmlImage);
                    }
                }
            }
        }
    }
}
