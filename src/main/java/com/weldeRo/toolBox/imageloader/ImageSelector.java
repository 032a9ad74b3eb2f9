/*
 * Keeps the selected image paths in one static, process-wide list.
 */
package com.weldeRo.toolBox.imageloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的路径（拍照或从相册选取后加入），各个头像/图片上传界面共用
 */
public class ImageSelector {
	public static List<String> drr = new ArrayList<String>();
}
