/*
 * Plain Gson holder with public exposed fields for title, texts, message delay and interval,
 * button text, url and attachment id. It has no behavior.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

public class HomeShareData
{
	@Expose public String title;
	@Expose public String text;
	@Expose public String message_text;
	@Expose public int message_delay;
	@Expose public int message_interval;
	@Expose public String button_text;
	@Expose public String sc;
	@Expose public String url;
	@Expose public int attachment_id;
}
