/*
 * Loads hot-dictionary images as Bitmaps, looking first in a local directory and then downloading.
 * Each URL maps to a file in Environment.hotdictDir named by the text after its last slash, so the
 * download methods save the file that the cached loaders later read. The two loadImage overloads
 * try loadCachedImg first and then loadInternetImg. The overloads that take a width hand decoding
 * to BitmapUtil.decodeFile, and those without one decode the full image with BitmapFactory. I/O
 * errors caught here end in a null return.
 */
package com.sohu.inputmethod.settings.hotdict;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HotdictUtil {

	/**
	 * 功能说明：优先从本地文件系统加载图片；如没有，则从网上检索。
	 *
	 * @param url
	 *            图片链接地址
	 * @return 对应的Bitmap位图
	 */
	public static Bitmap loadImage(final String url) {
		// A download happens only when the cache lookup returns null, and it also rewrites the
		// file on disk.
		Bitmap bitmap = null;

		if (url == null) {
			return null;
		}

		bitmap = loadCachedImg(url);

		if (bitmap == null) {
			bitmap = loadInternetImg(url);
			return bitmap;
		} else {
			return bitmap;
		}
	}

	/**
	 * 功能说明：优先从本地文件系统加载图片；如没有，则从网上检索。
	 *
	 * @param url
	 *            图片链接地址
	 * @param width
	 *            图片显示控件的宽度
	 * @return 对应的Bitmap位图
	 */
	public static Bitmap loadImage(final String url, final int width) {
		Bitmap bitmap = null;

		if (url == null) {
			return null;
		}

		bitmap = loadCachedImg(url, width);

		if (bitmap == null) {
			bitmap = loadInternetImg(url, width);
			return bitmap;
		} else {
			return bitmap;
		}
	}

	/**
	 * 功能说明：根据图片链接 从本地文件系统中加载图片
	 *
	 * @param url
	 *            图片链接地址
	 * @return 对应url的Bitmap
	 */
	public static Bitmap loadCachedImg(final String url) {

		Bitmap bitmap = null;
		if (url == null) {
			return null;
		}

		// The file name is the last slash-separated part; for an address ending in /img/a.png it
		// is a.png, so two URLs with the same last part share one cached file. A string made only
		// of slashes splits into no parts and returns null.
		final String picName[] = url.split("/");
		if (picName.length <= 0) {
			return null;
		}

		final File file = new File(Environment.hotdictDir
				+ picName[picName.length - 1]);
		// 文件路径
		if (file.exists()) {
			// 判断文件是否存在
			try {
				final InputStream inputStream = new FileInputStream(file);
				// decodeStream returns null for a file that is not a decodable image, which
				// loadImage treats as a cache miss and then downloads.
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				return bitmap;
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 功能说明：根据图片链接 从本地文件系统中加载图片
	 *
	 * @param url
	 *            图片链接地址
	 * @param width
	 *            图片显示控件的宽度
	 * @return 对应url的Bitmap
	 */
	public static Bitmap loadCachedImg(final String url, final int width) {
		Bitmap bitmap = null;
		if (url == null) {
			return null;
		}

		final String picName[] = url.split("/");
		if (picName.length <= 0) {
			return null;
		}

		final File file = new File(Environment.hotdictDir
				+ picName[picName.length - 1]); // 文件路径
		// Scaling to the given width is left to BitmapUtil.decodeFile.
		bitmap = BitmapUtil.decodeFile(file, width);
		return bitmap;
	}

	/**
	 * 功能说明：根据图片链接 从网络加载图片
	 *
	 * @param url
	 *            图片链接地址
	 * @return 对应url的Bitmap
	 */
	public static Bitmap loadInternetImg(final String url) {

		Bitmap bitmap = null;
		if (url == null) {
			return null;
		}

		final String picName[] = url.split("/");
		if (picName.length <= 0) {
			return null;
		}

		try {

			final URL url2 = new URL(url);
			// 初始化一个URL对象

			final InputStream is = url2.openStream();
			final BufferedInputStream bis = new BufferedInputStream(is);

			// mark(1) 初始化一个ByteArrayOutputStream对象
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			final byte[] len = new byte[1024]; // buffer缓冲字节数大小
			int lenths = 0;
			// mkdir creates only the last directory level, so the parent of hotdictDir must
			// already exist for the save to succeed.
			final File saveImg = new File(Environment.hotdictDir); // 文件目录
			if (!saveImg.exists()) {
				saveImg.mkdir();
			}

			final File f = new File(Environment.hotdictDir
					+ picName[picName.length - 1]); // 文件路径
			// FileOutputStream overwrites any existing file of the same name.
			final OutputStream outs = new FileOutputStream(f);
			// 定义输出流
			final BufferedOutputStream outb = new BufferedOutputStream(outs);

			// mark(2) 定义一个输出流
			// 循环读取写入
			while ((lenths = bis.read(len)) != -1) { //从输入的数据读取后放到程序内byte[]里,lenths块大小
				outb.write(len, 0, lenths); // 从0处起 写入指定长度
				baos.write(len, 0, lenths);
				//mark(3) 将读取的输入流写入到baos字节缓冲里
			}
			// 刷新
			outb.flush();

			// mark(4)调用byteArray的toByteArray方法得到整个字节缓冲区里的数据
			final byte[] buff = baos.toByteArray(); //把从文件数据读取的数据打包赋值
			baos.close(); // 关闭baos输出流
			outb.close(); // 关闭输出流
			outs.close(); // 关闭文件输出流

			// mark(5) 关闭(源头)bis输入流
			bis.close(); // 关闭 输入流
			is.close(); // 关闭 输入流

			// mark(6) 将baos的数据转得位图对象数据缓冲字节集
			bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
			return bitmap;
		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		}
		return null;
	}

	/**
	 * 功能说明：根据图片链接 从网络加载图片
	 *
	 * @param url
	 *            图片链接地址
	 * @param width
	 *            图片显示控件的宽度
	 * @return 对应url的Bitmap
	 */
	public static Bitmap loadInternetImg(final String url, final int width) {

		Bitmap bitmap = null;
		if (url == null) {
			return null;
		}

		final String picName[] = url.split("/");
		if (picName.length <= 0) {
			return null;
		}

		try {
			// 初始化一个URL对象
			final URL url2 = new URL(url);
			final InputStream is = url2.openStream();
			// 缓冲输入流
			final BufferedInputStream bis = new BufferedInputStream(is);
			final byte[] data = new byte[1024]; // buffer缓冲字节数大小
			int len = 0;

			final File saveImg = new File(Environment.hotdictDir); // 文件目录
			if (!saveImg.exists()) {
				saveImg.mkdir();

			}

			final File f = new File(Environment.hotdictDir
					+ picName[picName.length - 1]); // 文件路径
			final OutputStream outs = new FileOutputStream(f); // 定义输出流
			final BufferedOutputStream outb = new BufferedOutputStream(outs);

			// Unlike the overload above, nothing is kept in memory; the file is written completely
			// and closed before decodeFile reads it back at the given width.
			while ((len = bis.read(data)) != -1) {
				// 从0处起 写入指定长度
				outb.write(data, 0, len);
			}
			outb.flush(); // 刷新
			outb.close(); // 关闭输出流
			outs.close(); // 关闭文件输出流
			bis.close(); // 关闭 输入流
			is.close(); // 关闭 输入流

			//mark(1) 将读取的图片加入
			bitmap = BitmapUtil.decodeFile(f, width);
			return bitmap;
		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		}
		return null;
	}

}
