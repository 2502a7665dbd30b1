/*
 * Plain holder for a URL string together with two int positions, start and end.
 */
package com.synoria.chat.utils;

class LinkSpec {
	String url;
	int start;
	int end;
}
