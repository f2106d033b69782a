/*
 * Base class for receipt printers. It turns text lines and comma-separated decimal command strings
 * into bytes and hands them to the subclass's SendData, which owns the transport. The constructor
 * fills in command defaults and reads the big-font command, paper width and copy count from stored
 * parameters. The formatting helpers pad, center and cut strings by their byte length in
 * encodingType, so a two-byte character uses two of the bytesOfLine columns. Subclasses supply
 * Open, SendData, PrintBarCode and PrintQrCode, and may override SendLineText, PrintCut or Close
 * to change how output leaves the app.
 */
package com.taltetro.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.Loger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public abstract class PrintBase {
	protected Context mContext;
	public String encodingType;// 编码类型,默认GB2312
	/**
	 * 发送指令字符串
	 */
	public String initCom;
	/**
	 * Template where "d" marks the text position: the part before ",d," is sent before the text
	 * and the part after it is sent afterwards. With this default, bytes 27,33,16 go out, then the
	 * text, then 27,33,0.
	 */
	public String bigFontCom = "27,33,16,d,27,33,0";
	/**
	 * 发送普通文本字符串"d"或者以逗号分隔的指令如"27,33,d,14,0"
	 */
	public String outTextCom;
	/**
	 * 发送切纸指令
	 */
	public String cutCom;
	/** 每行字节数 */
	public int bytesOfLine;
	/**
	 * 打印主标题
	 */
	public String headTitle;
	/**
	 * 打印份数
	 */
	public int printCount = 1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            构造当前上下文
	 * 
	 */
	public PrintBase(Context context) {
		this.mContext = context;
		// All assignments share one try. If any call throws (for example parseInt on a non-numeric
		// PrintCount), the remaining fields keep their declared defaults or stay null.
		try {
			encodingType = "GB2312";
            initCom = "27,64";
			//默认发送字符串和指令字符串
			String value = DbDao.getSysParms("PrintInstructions", "27,33,16,d,27,33,0");
			//如果指令字符串不为空，则设定全局指令
			if (!TextUtils.isEmpty(value)) {
				// A stored PrintInstructions value replaces the default template only when it is
				// non-empty.
				this.bigFontCom = value;
			}
            outTextCom = "d";//发送普通文本的指令
            cutCom = "27,105";
            bytesOfLine = SystemSettingUtils.getPrinterPaperWidth();
            headTitle = "欢迎光临";
			String txt = DbDao.getSysParms("PrintCount");
			if (!TextUtils.isEmpty(txt)) {
				// printCount stays 1 when PrintCount is empty.
				this.printCount = Integer.parseInt(txt);										
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化打印机
	 */
	public boolean InitPrinter() {
		return SendCommand(initCom);
	}

	/**
	 * 发送打印机指令
	 * 
	 * @param comString
	 *            以逗号分隔的指令，如"27,64"代表初始化打印机
	 */
	private boolean SendCommand(String comString) {
		// Each comma-separated token is parsed and cast to byte, keeping its low 8 bits; "27,64"
		// becomes the two bytes 27 and 64. Any exception, including a runtime one from SendData,
		// makes this return false instead of propagating.
		try {
			String[] temp = ExtFunc.RecvSplit(comString, ",");
			byte[] by = new byte[temp.length];
			for (int i = 0; i < temp.length; i++) {
				by[i] = (byte) ExtFunc.parseInt(temp[i]);
			}
			Log.v("发送指令", comString);
            SendData(by);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("发送指令失败", "发送打印指令失败");
			return false;
		}
	}

	/**
	 * 打印居中大标题
	 */
	public boolean PrintTitle(String title) {
		// VelleRelPrinter prints its title through its own call, so bigFontCom is not used for it.
		if (this instanceof VelleRelPrinter){
			((VelleRelPrinter) this).printCenterTitle(title);
		}else {
			// The title is centered using bytesOfLine. When bigFontCom has no ",d," the split
			// yields fewer than two parts, so the title prints with no size commands. The method
			// returns true whatever SendCommand reports.
			Loger.e(this.getClass().getSimpleName(),"bigFontCom = "+bigFontCom);
			String[] temp = ExtFunc.RecvSplit(bigFontCom, ",d,");// 调用查看是否加大字体指令正确，调用不正确不调用
			if (temp.length >= 2) {
				SendCommand(temp[0]);
			}
			SendLineText(makeAlignCenter(title));
			if (temp.length >= 2) {
				SendCommand(temp[1]);
			}
		}
		return true;
	}

	/**
	 * Sends only the part before ",d,", so the enlarged mode stays on until setPrint1Y sends the
	 * part after it; the two calls are meant to be used as a pair.
	 */
	public void setPrint2Y() {
		String[] temp = ExtFunc.RecvSplit(bigFontCom, ",d,");// 调用查看是否加大字体指令正确，调用不正确不调用
		if (temp.length >= 2) {
			SendCommand(temp[0]);
		}
	}

	public void setPrint1Y() {
		String[] temp = ExtFunc.RecvSplit(bigFontCom, ",d,");// 调用查看是否加大字体指令正确，调用不正确不调用
		if (temp.length >= 2) {
			SendCommand(temp[1]);
		}
	}

	/**
	 * 打印居中字符串
	 * 
	 * @param title
	 *            打印字符串内容
	 */
	public boolean PrintCenterString(String title) {
		// Centering pads only on the left; see makeAlignCenter.
		String str = title;
		str = makeAlignCenter(str);
		SendLineText(str);
		return true;
	}

	/**
	 * No-op here; subclasses that hold a connection override it.
	 */
	public void Close() {
	}

	/**
	 * 发送文本
	 * 
	 * @param comString
	 *            需要发送的文本
	 */
	public boolean SendLineText(String comString) {
		// 记录发送的内容
		Log.e("打印发送内容:", comString);
		try {
			// The newline is added before encoding, so every call prints exactly one line. An
			// unsupported encodingType makes getBytes throw, and the method returns false.
			byte[] by = (comString + "\n").getBytes(encodingType);
			// With the default "d", the text is sent bare. A template such as "27,33,d,14,0"
			// splits into "27,33" and "14,0", which are sent around the text. Any split that gives
			// other than two parts falls back to the bare send.
			if (outTextCom.length() != 0&& !outTextCom.equalsIgnoreCase("d")) {
				String[] temp = outTextCom.split(",d,");
				if (temp.length == 2) {
					SendCommand(temp[0]);
                    SendData(by);
					SendCommand(temp[1]);
					return true;
				}
			}
            SendData(by);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("发送文本指令失败原因", ex.getMessage());
			return false;
		}
	}

	/**
	 * 打开打印机连接
	 */
	protected abstract boolean Open() throws Exception;

	/**
	 * 发送打印数据流
	 * 
	 * @param by
	 *            需要发送二进制数据组
	 */
	protected abstract void SendData(byte[] by);

	/**
	 * 打印一维条形码
	 * 
	 * @param content
	 *            条码打印内容
	 */
	protected abstract void PrintBarCode(String content);

	/**
	 * 调用自带指令打印二维码(对于老款热敏可能不支持)
	 * 
	 * @param content
	 *            二维打印码内容
	 */
	protected abstract void PrintQrCode(String content);

	/**
	 * 打印二维码图片，默认不处理
	 */
	public void printQrCode(Bitmap bmp) {
	}

	// ---------------格式化打印字符串---------------------//
	/**
	 * 分割线
	 */
	public String makeListLine() {
		// Produces exactly bytesOfLine dashes; a zero or negative width gives an empty string.
		StringBuilder sb = new StringBuilder("");
		int len = bytesOfLine;
		while (len > 0) {
			sb.insert(0, "-");
			len--;
		}
		return sb.toString();
	}

	/**
	 * Negative counts give an empty string and counts above bytesOfLine are capped;
	 * getSpaceWithNum below behaves the same.
	 */
	public String GetSpaceWithNum(int num) {
		StringBuilder sb = new StringBuilder("");
		if (num > bytesOfLine) {
			num = bytesOfLine;
		}
		while (num > 0) {
			sb.append(" ");
			num--;
		}
		return sb.toString();
	}

	/**
	 * 居中对齐字符串
	 */
	public String makeAlignCenter(String prns) {
		return makeAlignCenter(bytesOfLine, prns);
	}

	public String makeAlignCenter(int bytesOfLine, String prns) {
		StringBuilder prns1 = new StringBuilder(prns);
		try {
			// Integer division floors the half; with width 32 and the 8-byte GB2312 text "欢迎光临",
			// (32-8)/2 = 12 spaces. Text wider than the line gives a negative count and comes back
			// unchanged.
			int count = (bytesOfLine - prns.getBytes(encodingType).length) / 2;
			while (count > 0) {
				prns1.insert(0, " ");
				count--;
			}
		} catch (Exception e) {
			e.printStackTrace();
            Log.v("makeAlignCenter", e.getMessage());
		}
		return prns1.toString();
	}

	public String GetNumberString(double cc, boolean useBlank0) {
		// With useBlank0, trailing zeros are dropped by re-formatting with a shorter pattern: 12
		// gives "12", 12.5 gives "12.5", 12.34 gives "12.34". Without it, two decimals are always
		// shown.
		DecimalFormat df = new DecimalFormat("###0.00");
		String requestCode = df.format(cc);
		if (useBlank0) {
			if (requestCode.endsWith(".00")) {
				df.applyPattern("###0");
			} else if (requestCode.endsWith("0")) {
				df.applyPattern("###0.0");
			} else {
				df.applyPattern("###0.00");
			}
		}
		return df.format(cc);
	}

	/**
	 * 左右对齐字符串(如果字串超过一行，则手动在后面换行)
	 */
	public String makeAlignSideLeft(String strleft, String strright){
		// LKLPosPrinter instances measure widths in GB2312 whatever encodingType holds, so padding
		// matches that printer's byte widths.
		String temp = encodingType;
		if (this instanceof LKLPosPrinter) {
			temp = "GB2312";
		}
		StringBuilder sb = new StringBuilder("");
        int count;
        try {
            // Example with width 32, "Total" (5 bytes) and "12.50" (5 bytes): count is 22, so 22
            // spaces fill the line exactly. When count is zero or negative, the right text moves
            // to a new line with no padding, even if the two texts would fit exactly.
            count = bytesOfLine - strleft.getBytes(temp).length - strright.getBytes(temp).length;
            if (count > 0) {
                sb.append(strright);
            } else {
                sb.append("\n" + strright);
            }
            while (count > 0) {
                sb.insert(0, " ");
                count--;
            }
            sb.insert(0, strleft);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("makeAlignSideLeft",ex.getMessage());
        }
		return sb.toString();
	}

	/**
	 * 右对齐字符串
	 */
	public String makeAlignRight(String str) {
		StringBuilder sb = new StringBuilder(str);
		try {
			// Left-pads to the full width; text as wide as the line or wider is returned
			// unchanged.
			int count = bytesOfLine - str.getBytes(encodingType).length;
			while (count > 0) {
				sb.insert(0, " ");
				count--;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 打印左对齐字符串
	 * 
	 * @param content
	 *            字符串内容
	 */
	public boolean PrintLeftString(String content) {
		String str = content;
		SendLineText(str);
		return true;
	}

	/**
	 * 获取连续重复字符串
	 * 
	 * @param str
	 *            对应字符
	 * @param num
	 *            对应个数
	 * @return 返回连接处理后的字符串
	 */
	public String GetStringWithChar(String str, int num) {
		// Repeats str num times; num of zero or less gives an empty string.
		StringBuilder sb = new StringBuilder("");
		while (num > 0) {
			sb.append(str);
			num--;
		}
		return sb.toString();
	}

	public boolean PrintCut() {
		// A null or empty cutCom skips the cut. BluetoothPrinter instances also receive the
		// GPrinterCommand.reset bytes afterwards. The method always returns true.
		if (cutCom != null && !cutCom.equalsIgnoreCase("")) {
			SendCommand(cutCom);
		}
		if (this instanceof BluetoothPrinter) {
            SendData(GPrinterCommand.reset);
		}
		return true;
	}

	/**
	 * 打印一条横线
	 */
	public boolean PrintOneLine() {
		String str = makeListLine();
		SendLineText(str);
		return true;
	}

	/**
	 * 左右两边对齐，主要用于一联对打时。
	 */
	protected boolean Print2LeftString(String strleft, String strright) {
		String prns = make2AlignSideLeft(strleft, strright);
		SendLineText(prns);
		return true;
	}

	/**
	 * 左右对齐字符串<br/>
	 * 对齐位置为页面一半，主要用于左右对打时的情况。
	 */
	protected String make2AlignSideLeft(String strLeft, String strRight) {
		StringBuilder sb = new StringBuilder("");
		try {
			// Only the left text is measured; it is padded to half the line (integer half, so 16
			// for widths 32 or 33), and the right text follows unpadded and unwrapped. Example:
			// width 32, left "A" gives 15 spaces before the right text.
			int count1 = (bytesOfLine / 2) - strLeft.getBytes(encodingType).length;
			sb.append(strRight);
			while (count1 > 0) {
				sb.insert(0, " ");
				count1--;
			}
			sb.insert(0, strLeft);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 获取指定个数的空格
	 * 
	 * @param number
	 *            需要获取空格的个数
	 * @return 返回的字符串
	 */
	protected String getSpaceWithNum(int number) {
		StringBuilder sb = new StringBuilder("");
		if (number > bytesOfLine) {
			number = bytesOfLine;
		}
		while (number > 0) {
			sb.append(" ");
			number--;
		}
		return sb.toString();
	}

	/**
	 * 生成一般情况下的一行多列数据。
	 * 
	 * @param strArray
	 *            待生成的数组
	 * @param typeArray
	 *            每个数据的对齐方式(左L,中C,其余为右对齐)
	 * @param widthArray
	 *            每个数据占用的字节宽度
	 * @return 返回的多列数据用于转化为多行打印
	 */
	protected String makeListItemGeneral(String[] strArray, String[] typeArray,
			int[] widthArray) {
		// The three arrays are read in parallel by index, so typeArray and widthArray must be at
		// least as long as strArray. Otherwise an index exception is caught and the columns built
		// so far are returned. Columns with zero or negative width are skipped entirely.
		String tempEncode = encodingType;
		if (this instanceof LKLPosPrinter) {
			tempEncode = "GB2312";
		}
		StringBuilder retString = new StringBuilder("");
		try {
			for (int i = 0; i < strArray.length; i++) {
				String str = strArray[i];
				String type = typeArray[i];
				int width = widthArray[i];
				if (width > 0) {
					// 开始进行格式化字符串处理
					if (type.equalsIgnoreCase("L")) {
						// Overlong left-aligned text is cut one character at a time until its byte
						// length fits, so a two-byte character is never split. Example: width 3
						// and "AB中文" (6 bytes) is tried as "AB中" (4 bytes), then "AB" (2 bytes),
						// then padded with 1 space. A first character already wider than the
						// column is kept, and its column overflows.
						int count = width - str.getBytes(tempEncode).length;
						if (count < 0) {
							// 超出宽度时截断字符串
							int len = str.length();
							String newString = str;
							while (len > 0) {
								newString = str.substring(0, len);
								count = width
										- newString.getBytes(tempEncode).length;
								if (count >= 0) {
									break;
								}
								len--;
							}
							int strLen = newString.getBytes(tempEncode).length;

							retString.append(newString);
							count = width - strLen;
							retString.append(getSpaceWithNum(count));
						} else {
							retString.append(str);
							retString.append(getSpaceWithNum(count));
						}
					} else if (type.equalsIgnoreCase("C")) {
						// The floored half goes on each side, and one extra space is added when
						// the free bytes are odd. Example: width 10 and "ABC" gives 3 spaces,
						// "ABC", 3 spaces, plus one more for 10 in total. Overlong text is
						// appended unpadded.
						int count = (width - str.getBytes(tempEncode).length) / 2;
						if (count >= 0) {
							retString.append(getSpaceWithNum(count));
							retString.append(str);
							retString.append(getSpaceWithNum(count));
							if (width > str.getBytes(tempEncode).length
									+ count * 2) {
								retString.append(" ");
							}
						} else {
							retString.append(str);
							retString.append(getSpaceWithNum(count));
						}
					} else {
						// Right-aligned text is never cut; text wider than its column is written
						// whole and shifts later columns.
						int count = width - str.getBytes(tempEncode).length;
						retString.append(getSpaceWithNum(count));
						retString.append(str);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString.toString();
	}

	// ------------End--------格式化打印字符串---------------------//

	/**
	 * 获取条码的打印指令，不同的条码之间的指令之间可能会有冲突，需要分别打印。
	 * 
	 * @param content
	 *            条码的内容
	 * @param type
	 *            条码打印类型。有效值为0－8
	 * @param height
	 *            条码的高度，范围为1－255
	 * @param width
	 *            条码的宽度，范围为2－6，默认2
	 * @param hri
	 *            条码下的字体显示(0不显示，1居上，2居下，3居上下，默认0)
	 * @return 返回字节流
	 */
	public static byte[] GetBarCodeBytes(String content, int type, int height,
			int width, int hri) {
		// A type outside 0..8 yields only a single line feed. Out-of-range width, hri and height
		// fall back to 2, 0 and 0xa2 instead of failing.
		if (type < 0 || type > 8) {
			// 如果类型不正确则返回换行指令
			byte[] lineFeed = { 0x0a };
			return lineFeed;
		}
		// 调整width宽度
		if (width < 2 || width > 6) {
			width = 2;
		}
		// 调整hri值,//范围为0---3
		if (hri < 0 || hri > 3) {
			hri = 0;
		}
		// 调整height，范围为1---255
		if (height < 1 || height > 255) {
			height = 0xa2;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] by;
		try {
			by = new byte[] { 0x1d, 0x66, 0x01 };
			bos.write(by);
			// 设置HRI打印方式0不打印，1居上，2居下，3居上下
			by = new byte[] { 0x1d, 0x48, (byte) hri };
			bos.write(by);
			// 设置条形码宽度，范围为2——6
			by = new byte[] { 0x1d, 0x77, (byte) width };
			bos.write(by);
			// 设置条形码的高度，范围为1——255，默认为0xa2
			by = new byte[] { 0x1d, 0x68, (byte) height };
			bos.write(by);
			// 换行
			by = new byte[] { (byte) 0x0a };
			bos.write(by);

			// The content uses the platform default charset, not encodingType, and its length is
			// cast to byte, so content over 255 bytes wraps.
			byte[] value = content.getBytes();
			// For type 8 the length byte counts the two bytes 0x7b 0x42 written before the
			// content. For types 0..7 the third byte is type + 0x41, so type 4 gives 0x45.
			if (type == 8) {
				by = new byte[] { 0x1d, 0x6b, 0x49, (byte) (value.length + 2),
						0x7b, 0x42 };
			} else {
				by = new byte[] { 0x1d, 0x6b, (byte) (type + 0x41),
						(byte) (value.length) };
			}
			bos.write(by);
			// 开始写入内容
			bos.write(value);
			// 换行
			by = new byte[] { 0x0a };
			bos.write(by);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bos.toByteArray();
	}
}
