package com.example.horusch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件路径和图片处理。An instance watches one file and sets the pref "isModify" to true when
 * that file is written (e.g. a new head picture from the camera or the crop).
 */
public class FileUtil extends FileObserver {
	/** 应用的根目录（SD 卡） */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/horusch";
	/** 用户头像 */
	public static final String USER_HEAD_PATH = PATH_ROOT + "/head/user_head.jpg";
	/** 医生认证的本人照片 */
	public static final String APPROVE_ONESELF_IMAGE = PATH_ROOT + "/approve/oneself.jpg";

	private Context context;
	private String fileName;

	/**
	 * Watches the file's folder (a file not yet created can't be watched), so the folder is
	 * created here.
	 */
	public FileUtil(Context context, String path) {
		super(mkParent(path), FileObserver.CLOSE_WRITE);
		this.context = context.getApplicationContext();
		this.fileName = new File(path).getName();
	}

	private static String mkParent(String path) {
		File parent = new File(path).getParentFile();
		parent.mkdirs();
		return parent.getAbsolutePath();
	}

	@Override
	public void onEvent(int event, String path) {
		// path 是相对于监听目录的文件名
		if (fileName.equals(path)) {
			SharedPreferencesUtil.setParam(context, "isModify", true);
		}
	}

	/**
	 * 按所需宽高压缩读取图片（inSampleSize 取 2 的幂）。Returns null when the file is no image.
	 */
	public static Bitmap decodeSampleBitmap(String path, int reqWidth, int reqHeight)
			throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		int halfW = options.outWidth / 2;
		int halfH = options.outHeight / 2;
		while (halfW / inSampleSize >= reqWidth && halfH / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 从中间按 width:height 裁剪，缩小到不超过 width x height，以 JPEG quality 保存到 dstPath。
	 * Returns dstPath; srcPath unchanged when it is no image.
	 */
	public static String cropImage(String srcPath, String dstPath, int width, int height,
			int quality) throws FileNotFoundException {
		Bitmap src = decodeSampleBitmap(srcPath, width, height);
		if (src == null) {
			return srcPath;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		int ch = w * height / width;
		if (ch > h) {
			ch = h;
			cw = h * width / height;
		}
		float scale = Math.min(1f, (float) width / cw);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
		FileOutputStream fos = new FileOutputStream(dstPath);
		out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dstPath;
	}

	/** 删除文件夹里的所有文件（保留文件夹本身） */
	public static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
