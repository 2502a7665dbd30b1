package com.synoria.map.bean;

import java.util.List;

/**
 * One folder of the device's album with its pictures.
 */
public class ImageBucket {

	public String bucketName;
	public List<ImageItem> imageList;
}
