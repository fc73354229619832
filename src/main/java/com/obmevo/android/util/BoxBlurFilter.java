package com.obmevo.android.util;

/**
 * Box blur over ARGB pixels (one int per pixel, row by row): each channel of a pixel becomes the mean
 * of the (2 * radius + 1) pixels around it, first along the rows, then along the columns.
 * Pixels beyond the edges repeat the edge pixel.
 */
public class BoxBlurFilter {

	private int radius = 2;

	public void setRadius(int radius) {
		this.radius = Math.max(0, radius);
	}

	public int[] filter(int[] pixels, int width, int height) {
		int[] rows = new int[pixels.length];
		int[] out = new int[pixels.length];
		blur(pixels, rows, width, height);
		// The second pass reads the transposed result of the first, so it blurs the columns
		blur(rows, out, height, width);
		return out;
	}

	/**
	 * Blurs each row of in (width x height) and writes it transposed into out (height x width)
	 */
	private void blur(int[] in, int[] out, int width, int height) {
		int size = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
				int p1 = in[row + Math.min(x + radius + 1, width - 1)];
				int p2 = in[row + Math.max(x - radius, 0)];
				a += (p1 >>> 24) - (p2 >>> 24);
				r += ((p1 >> 16) & 0xff) - ((p2 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p2 >> 8) & 0xff);
				b += (p1 & 0xff) - (p2 & 0xff);
			}
		}
	}
}
