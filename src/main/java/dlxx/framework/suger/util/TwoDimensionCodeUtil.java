/*
 * Wraps ZXing for QR codes in both directions. Decoding copies the bitmap's ARGB pixels into a
 * luminance source, binarizes it and runs QRCodeReader with UTF-8 and try-harder hints; encoding
 * renders QRCodeWriter's module matrix into a square black-and-white ARGB_8888 bitmap.
 */
package dlxx.framework.suger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码：由文字生成图片，从图片识别文字
 */
public class TwoDimensionCodeUtil {

	private static final int DEFAULT_SIZE = 400;

	/**
	 * 识别图片中的二维码，没有可识别的二维码时返回null
	 */
	public static String getStringFromPic(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Row-major copy with stride equal to width, the layout RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 生成二维码图片，size为边长像素，0时用默认大小
	 */
	public static Bitmap getBitmapFromCode(String content, int size) throws WriterException {
		// Any size of 0 or below falls back to 400, so -5 also gives a 400 x 400 image.
		int side = size > 0 ? size : DEFAULT_SIZE;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Keeps the white border around the code to one module.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints);
		int[] pixels = new int[side * side];
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				pixels[y * side + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// At the default side this is 400 x 400 x 4 bytes, about 640 KB.
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
		return bitmap;
	}
}
