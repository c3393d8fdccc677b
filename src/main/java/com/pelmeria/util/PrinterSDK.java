/*
 * Drives a label or receipt printer through one BasePrinterPort held from construction. TSPL label
 * commands (page setup, text, lines, print) are built as strings by LabelPrint, checked against
 * the stored paper size, encoded by printText and sent; ESC/POS commands are assembled here as raw
 * bytes. Every write goes through sendBytesData, which splits the data into packets depending on
 * whether the port is serial, USB or something else. Status methods send short query commands and
 * read the reply through read, retrying and sleeping between attempts. pageSetupTSPL stores only
 * the paper width, so setPaperHeightTSPL must also be called before any TSPL drawing can pass
 * validation.
 */
package com.pelmeria.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.printer.sdk.Barcode;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.LabelPrint;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.Table;
import com.printer.sdk.exception.ParameterErrorException;
import com.printer.sdk.exception.PrinterPortNullException;
import com.printer.sdk.exception.WriteException;
import com.printer.sdk.serial.SerialPort;
import com.printer.sdk.usb.USBPort;
import com.printer.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;

public class PrinterSDK {
	/**
	 * Log tag used by the printing methods; the send, read and status methods log under their own
	 * fixed tag string instead.
	 */
	private static String TAG = "PrinterSDK";
	// TSPL打印宽度
	private int paperWidthTSPL;
	// TSPL打印高度
	private int paperHeightTSPL;
	/**
	 * Port that every send and read goes through; it is never reassigned after construction, and
	 * while it is null each send returns -1 and each read returns -1.
	 */
	private BasePrinterPort myPrinterPort;
	
	/**
	 * The port is stored as given and not checked, so a null port surfaces later as -1 results or
	 * PrinterPortNullException from the TSPL methods.
	 */
	public PrinterSDK(BasePrinterPort baseprinterport) {
		myPrinterPort = baseprinterport;
	}

	// ==================================打印相关COMMANDS==================================
	/*
	 * TSPL-TSC标签打印语言(条码打印指令) 函数名称 drawTextTSPL 函数描述 绘制一段文本 参数 start_x
	 * 用于设置Dot-align的X坐标 参数 start_y 用于设置Dot-align的Y坐标 参数 xMultiplication
	 * 设置字体的宽度应被放大的倍数（范围是1－4） 参数 yMultiplication 设置字体的高度应被放大的倍数（范围是1－4） 参数
	 * rotate 字符串旋转角度 参数 content 字符串内容
	 * 
	 * @throw ParameterErrorException 输入参数异常
	 * 
	 * @throw PrinterPortNullException 打印机端口为空异常
	 * 
	 * @throw WriteException 向打印机写入数据异常
	 */
    public void drawTextTSPL(int start_x, int start_y, boolean isSimplifiedChinese, int xMultiplication,
            int yMultiplication, PrinterConstants.PRotate rotate, String content)
            throws WriteException, PrinterPortNullException, ParameterErrorException {
        // paperHeightTSPL starts at 0 and only setPaperHeightTSPL changes it, so until that is
        // called every start_y (which must be at least 0) fails the bounds check below.
        Log.i(TAG, "drawTextTSPL:" + start_x + ";" + start_y + ";" + isSimplifiedChinese + ";" + xMultiplication + ";"
                + yMultiplication + ";" + paperWidthTSPL + ";" + paperHeightTSPL);
        // 判断传入参数，对传入的参数进行异常判断
        if (start_x < 0 || start_y < 0 || xMultiplication < 1 || yMultiplication < 1 || start_x > paperWidthTSPL
                || start_x == paperWidthTSPL || start_y > paperHeightTSPL || start_y == paperHeightTSPL
                || xMultiplication > 4 || yMultiplication > 4) {
            // Accepted ranges are 0 <= start_x < paperWidthTSPL, 0 <= start_y < paperHeightTSPL
            // and 1..4 for both multipliers; for example with width 640, start_x 640 is rejected
            // and 639 is accepted.
            throw new ParameterErrorException("输入参数异常");
        }
        // 获取TSPL文本绘制数据
        String txtContent = LabelPrint.label_put_textTSPL(start_x, start_y, isSimplifiedChinese, xMultiplication,
                yMultiplication, rotate, content);
        // printText returns the byte count on success, -1 for a null port, -2 for empty data and
        // -3 for a failed write; only -1 and -3 become exceptions here, so an empty encoded
        // command returns silently.
        int result = printText(txtContent);
        if (result == -1) {
            throw new PrinterPortNullException("打印机端口为空异常");
        } else if (result == -3) {
            throw new WriteException("向打印机写入数据异常");
        }
    }

	/*
	 * TSPL-TSC标签打印语言(条码打印指令) 函数名称 drawLineTSPL 函数描述 绘制直线图像 参数 startX 用于设置Dot-align的X坐标
	 * 参数 startY 用于设置Dot-align的Y坐标 参数 lineLength 线长度 参数 lineHeight 线高度
	 * 
	 * @throws ParameterErrorException 输入参数异常
	 * @throws PrinterPortNullException 打印机端口为空异常
	 * @throws WriteException 向打印机写入数据异常
	 */
    public void drawLineTSPL(int startX, int startY, int lineLength, int lineHeight)
            throws WriteException, PrinterPortNullException, ParameterErrorException, Exception {
        // 判断传入参数，对传入的参数进行异常判断
        if (startX < 0 || startY < 0 || lineLength < 0 || lineLength == 0 || lineHeight < 0 || lineHeight == 0
                || startX > paperWidthTSPL || startX == paperWidthTSPL || startY == paperHeightTSPL
                || startY > paperHeightTSPL || lineHeight > paperHeightTSPL || lineLength > paperWidthTSPL) {
            // Length and height must each be at least 1 and no larger than the stored paper width
            // and height, and the start point must lie strictly inside the paper, as in
            // drawTextTSPL.
            throw new ParameterErrorException("输入参数异常");
        }
        // 长和高不能同时大于5
        if (lineLength > 5 && lineHeight > 5) {
            // At least one dimension must be 5 dots or less, so only thin horizontal or vertical
            // bars pass: 200 by 3 is accepted, 200 by 10 is rejected.
            throw new ParameterErrorException("输入参数异常");
        }
        // 获取TSPL绘制线段数据
        String lineContent = LabelPrint.label_put_linesTSPL(startX, startY, lineLength, lineHeight);
        int result = printText(lineContent);
        if (result == -1) {
            throw new PrinterPortNullException("打印机端口为空异常");
        } else if (result == -3) {
            throw new WriteException("向打印机写入数据异常");
        }
    }

	/*
	 * TSPL-TSC标签打印语言(条码打印指令) 函数名称 pageSetupTSPL 函数描述 设置标签纸尺寸 参数 page_size
	 * 纸张类型（0：最大宽度448，1：最大宽度640，2：最大宽度816） 参数 page_width 用于设置标签宽度 参数 page_height 用于设置标签高度
	 * 
	 * @throw ParameterErrorException 传入参数异常
	 * 
	 * @throw PrinterPortNullException 打印机端口为空异常
	 * 
	 * @throw WriteException 向打印机写入数据异常
	 */
    public void pageSetupTSPL(int page_size, int page_width, int page_height)
            throws WriteException, PrinterPortNullException, ParameterErrorException {
        // page_size selects one of three width classes (0, 1 or 2), and both dimensions must be
        // positive.
        if (page_size < 0 || page_size > 2 || page_width < 0 || page_width == 0 || page_height < 0
                || page_height == 0) {
            throw new ParameterErrorException("传入参数异常");
        }
        // The stored paperWidthTSPL is the class width, not page_width: with page_size 1 and
        // page_width 600, the bounds checks in the draw methods use 640 while the label command is
        // built with 600.
        switch (page_size) {
        case 0:
            if (page_width > 448) {
                throw new ParameterErrorException("传入参数异常，纸宽设置超出范围");
            }
            setPaperWidthTSPL(448);
            break;
        case 1:
            if (page_width > 640) {
                throw new ParameterErrorException("传入参数异常，纸宽设置超出范围");
            }
            setPaperWidthTSPL(640);
            break;
        case 2:
            if (page_width > 816) {
                throw new ParameterErrorException("传入参数异常，纸宽设置超出范围");
            }
            // For class 2, widths up to 816 are accepted but 800 is stored, so a draw with start_x
            // between 800 and 815 is rejected even on an 816-wide label.
            setPaperWidthTSPL(800);
            break;
        default:
            break;
        }
        // Only the width is stored by this method; the height passed here goes into the command
        // but does not update paperHeightTSPL.
        String pageSetupContent = LabelPrint.label_set_pageTSPL(page_width, page_height);
        int result = printText(pageSetupContent);
        if (result == -1) {
            throw new PrinterPortNullException("打印机端口为空异常");
        } else if (result == -3) {
            throw new WriteException("向打印机写入数据异常");
        }
    }

	/**
	 * 用于标签宽度设置
	 * 
	 * @param paperWidth
	 */
	public void setPaperWidthTSPL(int paperWidth) {
		// Upper bound for the start_x and line-length checks in drawTextTSPL and drawLineTSPL.
		this.paperWidthTSPL = paperWidth;
	}

	/**
	 * 用于标签高度设置
	 * 
	 * @param paperHeight
	 */
	public void setPaperHeightTSPL(int paperHeight) {
		// Upper bound for the start_y and line-height checks in the TSPL draw methods; it must be
		// set before drawing because nothing else assigns it.
		this.paperHeightTSPL = paperHeight;
	}

	/*
	 * TSPL-TSC标签打印语言(条码打印指令) 函数名称 printTSPL 函数描述 打印指令
	 * 
	 * @param mSets 打印份数（1到65535）
	 * 
	 * @param mCopys 每份重复打印次数（不小于0）
	 * 
	 * @throw ParameterErrorException 输入参数异常
	 * 
	 * @throw PrinterPortNullException 打印机端口为空异常
	 * 
	 * @throw WriteException 向打印机写入数据异常
	 */
    public void printTSPL(int mSets, int mCopys) throws WriteException, PrinterPortNullException, ParameterErrorException {
        Log.i(TAG, "printTSPL:");
        // mSets must be 1..65535 and mCopys may be 0 or more; for example printTSPL(1, 0) passes
        // and printTSPL(0, 1) throws.
        if (mSets < 1 || mCopys < 0 || mSets > 65535) {
            throw new ParameterErrorException("输入参数异常");
        }
        // 获取TSPL打印机模式标签打印数据
        String printLabel = LabelPrint.label_printTSPL(mSets, mCopys);
        int result = printText(printLabel);
        if (result == -1) {
            throw new PrinterPortNullException("打印机端口为空异常");
        } else if (result == -3) {
            throw new WriteException("向打印机写入数据异常");
        }
    }

	// ==============================ESC/POS打印相关控制命令===============================
	/**
	 * [功能说明]设置打印机文字字体及状态。
	 * 
	 * @param characterType
	 *            设置字型，取值0或1，其它值按0处理
	 * @param widthScale
	 *            设置字体的宽度应被放大的倍数（范围是0~7）,0表示横向不放大
	 * 
	 * @param heightScale
	 *            设置字体的高度应被放大的倍数（范围是0~7）,0表示纵向不放大
	 * @param boldness
	 *            | 取值 | 粗体 | | 0 | 正常（缺省） | | 1 | 加粗 |
	 * @param underline
	 *            | 取值 | 下划线 | | 0 | 无下划线（缺省） | | 1 | 有下划线 |
	 */
	public void setFont(int characterType, int widthScale, int heightScale, int boldness, int underline) {
		// Values outside the allowed set fall back to 0 instead of failing. For example
		// characterType 1, boldness 1 and underline 1 give bits 0, 3 and 7, so the mode byte has
		// the bit pattern 0x89 (the compound += narrows each sum back to byte). widthScale 2 and
		// heightScale 3 give the size byte 0x23, with width in the high nibble and height in the
		// low nibble.
		byte fontMode = 0x00;// 字体模式
		byte fontSize = 0x00;// 字体倍数

		// 加粗
		fontMode += ((boldness == 0 || boldness == 1) ? boldness : 0) << 3;

		// 下划线
		fontMode += ((underline == 0 || underline == 1) ? underline : 0) << 7;

		// 字型
		fontMode += ((characterType == 0 || characterType == 1) ? characterType : 0) << 0;

		byte[] cmd = { 0x1b, 0x21, fontMode };

		// The mode and size commands are sent as two separate writes, and the size command is sent
		// whatever the first write returned; neither result is reported to the caller.
		sendBytesData(cmd);
		// 宽度等级(0~7)
		fontSize += ((widthScale < 0 || widthScale > 7) ? 0 : widthScale) << 4;

		// 高度等级(0~7)
		fontSize += ((heightScale < 0 || heightScale > 7) ? 0 : heightScale) << 0;

		byte[] cmd1 = { 0x1d, 0x21, fontSize };

		sendBytesData(cmd1);
	}

	/**
	 * [功能说明]发送切纸指令 1d 56 mode value。
	 * 
	 * @param mode
	 *            切纸模式；0x30和0x31时不使用value，按0发送
	 * @param value
	 *            切纸前多走纸的单位数
	 */
	public void cutPaper(int mode, int value) {
		// 编辑命令
		byte[] cmd = { 0x1d, 0x56, (byte) mode, 0x00 };
		// 0x30和0x31两种模式切纸前不走纸
		if (mode == 0x30 || mode == 0x31) {
			// In these two modes the extra-feed byte is forced to 0, whatever value the caller
			// passed.
			value = 0x00;
		}
		// The value is narrowed to a byte, so only its low 8 bits are sent: 300 becomes 44.
		cmd[3] = (byte) value;

		sendBytesData(cmd);
	}
	
    public int printText(String text) {
        Log.i(TAG, "printText:" + text);
        int result = 0;
        byte[] btContent = null;
        // Text is always encoded as GBK in this overload, which the TSPL methods rely on to carry
        // Chinese characters.
        String codepage = "gbk";
        Log.i(TAG, "printText2:" + text);
        try {
            Log.i(TAG, "printText3:" + text);
            if (codepage != "") {
                btContent = text.getBytes(codepage);
            } else {
                btContent = text.getBytes("gbk");
            }
            Log.i(TAG, "printText4:" + text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the charset is not available, the platform default encoding is used, so the bytes
            // may differ from GBK for non-ASCII text.
            btContent = text.getBytes();
            Log.i(TAG, "printText5:" + text);
        }
        Log.i(TAG, "printText6:" + text);
        result = sendBytesData(btContent);
        Log.i(TAG, "result:" + result);
        return result;
    }

    /**
     * Same as printText(String) but with a caller-chosen charset; an empty codepage string selects
     * GBK, and an unknown name falls back to the platform default.
     */
    public int printText(String text, String codepage) {
        Log.i(TAG, "printText:" + text);
        int result = 0;
        byte[] btContent = null;
        Log.i(TAG, "printText2:" + text);
        try {
            Log.i(TAG, "printText3:" + text);
            // 未指定编码时使用gbk
            if (!"".equals(codepage)) {
                btContent = text.getBytes(codepage);
            } else {
                btContent = text.getBytes("gbk");
            }
            Log.i(TAG, "printText4:" + text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            btContent = text.getBytes();
            Log.i(TAG, "printText5:" + text);
        }
        Log.i(TAG, "printText6:" + text);
        result = sendBytesData(btContent);
        Log.i(TAG, "result:" + result);
		return result;
	}

	/**
	 * 根据不同连接类型将字节数组发送到打印机 ：
	 * 
	 *                   串口(SerialPort) 每包512 Bytes，包间隔20 ms
	 * 
	 *                   USB(USBPort) 每包16K Bytes，包间隔5 ms
	 * 
	 *                   其它(蓝牙/Wifi) 一次性发送
	 * @param srcData
	 *            要发送的字节数组数据
	 * @return 打印机端口为null返回<b>-1</b>；srcData为null或srcData的length为0返回<b>-2</b>；
	 *         数据发送失败，返回<b>-3</b>，表示向打印机写入数据异常 <p>
	 *         数据发送成功，返回字节数
	 */
	public int sendBytesData(byte[] srcData) {
		Log.d("PrinterInstance", "dev at PrinterInstance.java sendBytesData() -------begin");
		// Return codes: -1 for a null port, -2 for empty data, -3 for a failed write, otherwise
		// the full input length.
		if (myPrinterPort == null) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! myPrinterPort is null");
			return -1;
		}
		if (srcData == null || srcData.length == 0) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! srcData is null or srcData has no srcData!");
			return -2;
		}
		// 根据通讯方式分别对数据进行分包处理
		if (myPrinterPort instanceof SerialPort) {
			// Serial data is cut into 512-byte packets with a 20 ms pause after each full packet.
			// For example 1300 bytes gives n = 2 full packets and a 276-byte remainder.
			final short MAX_SEND_PACKAGE = 512;
			int n = srcData.length / (MAX_SEND_PACKAGE);
			byte[] buf = new byte[MAX_SEND_PACKAGE];
			// When the length is an exact multiple of 512, this remainder array is empty and a
			// zero-length write is still issued at the end.
			byte[] lastBuf = new byte[srcData.length - MAX_SEND_PACKAGE * n];

			if (n >= 1) {
				for (int i = 0; i <= n - 1; i++) {
					System.arraycopy(srcData, i * MAX_SEND_PACKAGE, buf, 0,
							MAX_SEND_PACKAGE);
					// The same buf array is refilled and reused for each full packet. Only the
					// remainder write further down is checked for a negative result.
					myPrinterPort.write(buf);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.arraycopy(srcData, MAX_SEND_PACKAGE * n, lastBuf, 0,
						srcData.length - MAX_SEND_PACKAGE * n);
				// This remainder write is the only result that can produce -3 once at least one
				// full packet has been sent.
				if (myPrinterPort.write(lastBuf) < 0) {
					Log.e("PrinterInstance",
							"dev at PrinterInstance.java sendBytesData() sendBytesData failed! 第"
									+ n + "包发送失败");
					return -3;
				}
			} else {
				if (myPrinterPort.write(srcData) < 0) {
					Log.e("PrinterInstance",
							"dev at PrinterInstance.java sendBytesData() sendBytesData failed! SerialPort 第"
									+ n + "包发送失败");
					return -3;
				}
			}
		} else if (myPrinterPort instanceof USBPort) {
			// USB uses the same split-and-pause scheme with 16384-byte packets and a 5 ms pause
			// between them.
			final short MAX_SEND_PACKAGE = 1024 * 16;
			int n = srcData.length / (MAX_SEND_PACKAGE);
			byte[] buf = new byte[MAX_SEND_PACKAGE];
			byte[] lastBuf = new byte[srcData.length - MAX_SEND_PACKAGE * n];

			if (n >= 1) {
				for (int i = 0; i <= n - 1; i++) {
					System.arraycopy(srcData, i * MAX_SEND_PACKAGE, buf, 0,
							MAX_SEND_PACKAGE);
					myPrinterPort.write(buf);
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.arraycopy(srcData, n * MAX_SEND_PACKAGE, lastBuf, 0,
						srcData.length - MAX_SEND_PACKAGE * n);
				if (myPrinterPort.write(lastBuf) < 0) {
					Log.e("PrinterInstance",
							"dev at PrinterInstance.java sendBytesData() sendBytesData failed! USBPort 第"
									+ n + "包发送失败");
					return -3;
				}
			} else {
				if (myPrinterPort.write(srcData) < 0) {
					Log.e("PrinterInstance",
							"dev at PrinterInstance.java sendBytesData() sendBytesData failed! USBPort 第"
									+ n + "包发送失败");
					return -3;
				}
			}
		} else {
			// Any other port type receives the whole array in one write.
			if (myPrinterPort.write(srcData) < 0) {// Bluetooth/WiFi 一次性发送
				Log.e("PrinterInstance",
						"dev at PrinterInstance.java sendBytesData() sendBytesData failed! BluetoothPort|WifiPort发送失败");
				return -3;
			}
		}
        Log.d("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData success!");
        Log.d("PrinterInstance", "dev at PrinterInstance.java sendBytesData() -------end");
        // Success reports the input length, not the sum of the counts returned by the port writes.
        return srcData.length;
    }

	/**
	 * 图片处理，转为字节数组后发送到打印机
	 * 
	 * @param bitmap
	 * @param alignType
	 * @param paperWidth
	 */
    public void printImage(Bitmap bitmap, PrinterConstants.PAlign alignType, int paperWidth) {
        Log.i(TAG, "printImage");
        // The bitmap is converted to printer bytes scaled or aligned for paperWidth; the send
        // result is ignored, so a failed or null-port send is not reported.
        byte buffer[] = Utils.bitmap2PrinterBytes(bitmap, alignType, paperWidth);
        sendBytesData(buffer);
    }
	
	/**
	 * [功能说明]发送3字节的ESC设置指令 1b xx value。
	 * 
	 * @param mode
	 * 
	 *            | 取值 | 指令 | | 0 | 1b 4a | | 1 | 1b 64 | | 4 | 1b 56 | | 11 | 1b 20 |
	 *            | 13 | 1b 61（value超出0~2时按0处理） |
	 * 
	 * @param value
	 *            指令参数
	 */
	public void setPrinter(int mode, int value) {
		// 编辑命令
		byte[] cmd = new byte[3];

		// Each supported mode supplies the two command bytes and the value becomes the third byte.
		switch (mode) {
		case 0:// 1b 4a xx
			cmd[0] = 0x1b;
			cmd[1] = 0x4a;
			break;
		case 1:// 1b 64 xx
			cmd[0] = 0x1b;
			cmd[1] = 0x64;
			break;
		case 4:// 1b 56 xx
			cmd[0] = 0x1b;
			cmd[1] = 0x56;
			break;
		case 11:// 1b 20 xx
			cmd[0] = 0x1b;
			cmd[1] = 0x20;
			break;
		case 13:// 1b 61 xx
			cmd[0] = 0x1b;
			cmd[1] = 0x61;
			if (value > 2 || value < 0) {
				value = 0;
			}
			break;
		// For an unsupported mode the first two bytes stay 0, so the command {0x00, 0x00, value}
		// is still sent.
		default:
			break;
		}
		// value is narrowed to its low 8 bits; for mode 13, values outside 0..2 have already been
		// replaced by 0.
		cmd[2] = (byte) value;
		sendBytesData(cmd);
	}

	/**
	 * 
	 * @param table
	 */
	public void printTable(Table table) {
		// The table is rendered to text and sent through printText with GBK encoding; the send
		// result is discarded.
		String tableStr = table.getTableText();
		printText(tableStr);
	}

	/**
	 * 
	 * @param bar
	 * @return
	 */
	public int printBarCode(Barcode bar) {
		int rel;
		// Returns the sendBytesData code unchanged: the byte count on success, or -1, -2 or -3.
		byte[] cmd = bar.getBarcodeData();
		rel = sendBytesData(cmd);
		return rel;
	}

	// ==================================打印机状态查询==================================
	/**
	 * 检查打印机状态<br>
	 * <p>
	 * 说明:<br>
	 * • 发送数据长度为3字节（0x10，0x04， 0xXX）<br>
	 * • 先以10 04 02查询开盖状态，再以10 04 04查询纸状态<br>
	 * 
	 * @return 开盖：打印机的状态为-4<br>
	 *         缺纸：打印机的状态为-2<br>
	 *         纸将尽：打印机的状态为-3<br>
	 *         正常：0<br>
	 *         写入数据失败：-1<br>
	 *         读数据失败：-5
	 */
	public int getCurrentStatus() {
		Log.d("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() ----begin");
		// The cover state is queried first, so an open cover (-4) is reported even when the paper
		// is also out.
		byte uncapData = getDatas(2);
		Log.d("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 10 04 02 查询打印机开盖状态的返回值 uncapData:" + uncapData);
		if (uncapData == -1) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：写入数据失败");
			return -1;
		}
		if (uncapData == -2) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：读数据失败");
			return -5;
		}
		// Bit 0x04 of the reply means the cover is open.
		if ((uncapData & 0x04) != 0x00) {
			Log.d("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：开盖");
			return -4;
		}
		
		// The paper state is only queried after the cover check has passed.
		byte paperData = getDatas(4);
		Log.d("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 10 04 04 查询打印机纸状态的返回值 paperData" + paperData);
		if (paperData == -1) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：写入数据失败");
			return -1;
		}
		if (paperData == -2) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：读数据失败");
			return -5;
		}
		// Paper out requires both bits of 0x60 and is tested before paper near end, so a reply
		// with both 0x60 and 0x0C set returns -2.
		if ((paperData & 0x60) == 0x60) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：缺纸");
			return -2;
		}
		// Both bits of 0x0C must be set; a single bit such as 0x04 alone falls through to 0
		// (normal).
		if ((paperData & 0x0C) == 0x0C) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：纸将尽");
			return -3;
		}
		Log.d("PrinterInstance", "dev at PrinterInstance.java getCurrentStatus() ----end");
		return 0;
	}
	
    public byte getDatas(int orderType) {
        Log.d("PrinterInstance", "dev at PrinterInstance.java getData() ----begin");
        int readLength = -1;
        byte[] readBytes = null;
        // The third byte selects the query; order types other than 2, 3 and 4 send 0 there.
        byte[] sendBytes = new byte[] { 0x10, 0x04, 0 };
        try {
            switch (orderType) {
            case 2:
                sendBytes[2] = (byte) 2;
                break;
            case 3:
                sendBytes[2] = (byte) 3;
                break;
            case 4:
                sendBytes[2] = (byte) 4;
                break;
            default:
                break;
            }
            // 最多发送3次，每次发送成功后最多读取10次
            for (int m = 0; m < 3; m++) {
                // Up to 3 send attempts, with a 50 ms pause after each failed send. After each
                // successful send, up to 10 reads are made 50 ms apart, so one call can wait about
                // 1.5 seconds or more.
                int sendLength = sendBytesData(sendBytes);
                if (sendLength <= 0) {
                    // A third failed send returns -2, which getCurrentStatus maps to -5 (read
                    // failure).
                    if (m == 2) {
                        Log.e("PrinterInstance", "dev at PrinterInstance.java getData()多次发送失败，sendLength<=0");
                        return -2;
                    } else {
                        Log.e("PrinterInstance", "dev at PrinterInstance.java getData() 第" + m + "次发送10 04 0" + orderType + "失败，重新发送");
                        Thread.sleep(50);
                    }
                } else {
                    for (int i = 0; i < 10; i++) {
                        byte[] temp = new byte[1024];
                        readLength = read(temp);
                        Log.d("dev ", "dev at PrinterInstance.java getData()" + " 第" + i + "次读取到的数据长度：" + readLength);
                        // 读取到数据退出循环
                        if (readLength > 0) {
                            readBytes = new byte[readLength];
                            System.arraycopy(temp, 0, readBytes, 0, readLength);
                            Log.d("dev ", "dev at PrinterInstance.java getData()" + " 读取到打印机返回：" + readBytes[readLength - 1]);
                            // Only the last byte of the first non-empty read is returned, as the
                            // status byte the caller tests bits on.
                            return readBytes[readLength - 1];
                        }
                        Thread.sleep(50);
                    }
                    // After 10 empty reads the command is sent again, and after the third such
                    // round -1 is returned.
                    if (readLength <= 0) {
                        if (m == 2) {
                            Log.e("PrinterInstance", "dev at PrinterInstance.java getData() 多次发送成功，但未正常读取到返回，通信异常");
                            return -1;
                        } else {
                            Log.e("PrinterInstance", "dev at PrinterInstance.java getData() 第" + m + "次发送成功后，10次都未接收到打印机返回，readLength<=0，重新发送");
                        }
                    }

                }

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("PrinterInstance", "dev at PrinterInstance.java getDatas() Exception! e.getMessage()=" + e.getMessage());
            return -1;
        }
        Log.d("PrinterInstance", "dev at PrinterInstance.java getData() ----begin");
        // Reached only if the loop ends without returning; -1 is also returned when the thread is
        // interrupted during a sleep.
        return -1;
    }


	/**
	 * 直接调用打印机端口myPrinterPort的read方法读取数据
	 * 
	 * @param buffer 接收数据的缓存
	 * @return 打印机端口为null返回<b>-1</b>；buffer为null或buffer的length为0返回<b>-2</b>；
	 *         否则返回端口read的结果
	 */
	public int read(byte[] buffer) {
		Log.d("PrinterInstance", "dev at PrinterInstance.java read() -------begin");
		if (myPrinterPort == null) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java read() sendBytesData failed! myPrinterPort is null");
			return -1;
		}
		if (buffer == null || buffer.length == 0) {
			Log.e("PrinterInstance", "dev at PrinterInstance.java read() sendBytesData failed! buffer == null || buffer.length == 0");
			return -2;
		}
		Log.d("PrinterInstance", "dev at PrinterInstance.java read() -------end");
		// Returns whatever the port read reports, which the callers treat as a byte count: greater
		// than 0 means data, 0 means no data.
		return myPrinterPort.read(buffer);
	}

    public int getPrintingStatus(int timeout) {
        Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() ----begin");
        try {
            // Waits one second, then reads once into a throwaway buffer so that stale bytes from
            // earlier commands are not taken as the reply to this query.
            Thread.sleep(1000);
            byte[] tempReadBytes = new byte[512]; // 读操作缓存
            // 清除上一次缓存
            int oldDateReadLen = read(tempReadBytes);
            if (oldDateReadLen != 0)
                Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() old data this.tempReadBytes!=null");
            Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() 开始查询！");
            // 查询
            byte[] mDatas = new byte[] { 0x1D, 0x28, 0x48, 0x06, 0x00, 0x30,
                    0x30, 0x31, 0x32, 0x33, 0x34 };
            // When the query cannot be sent, the status check decides the code: -6 when that check
            // also fails to write (-1), and -1 in every other case.
            int nSend = sendBytesData(mDatas);
            if (nSend < 0) {
                int iPrinterStatus = getCurrentStatus();
                Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() write failed! getPrinterStatus is:" + iPrinterStatus);
                if (iPrinterStatus != -1) {
                    Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() write failed! 未知异常");
                    return -1;
                }
                Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() write failed! 查询指令发送失败，通信异常！");
                return -6;
            }
            Thread.sleep(100);
            int readLen = 0;
            byte[] pReadBytes = new byte[16];
            // The timeout in ms is turned into a count of one-second read attempts: 5000 gives
            // (5000 - 100 + 200) / 1000 = 5 attempts, while 800 gives 0 attempts, so no read is
            // made.
            int nTimes = (timeout - 100 + 200) / 1000;
            Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read count=" + nTimes + "次");
            for (; nTimes > 0; nTimes--) {
                readLen = read(pReadBytes);
                if (readLen != 0) {
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() readLen is not null!");
                    // 只读取第一个返回值，判断是否打印完成
                    break;
                } else {
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() sleep(500)...");
                    // Each empty read costs one second, so the wait is about nTimes seconds on top
                    // of the initial 1.1 seconds.
                    Thread.sleep(1000);
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() 第" + (timeout / 1000 - nTimes)
                            + "次读取是否打印完成返回");
                }
            }
            Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() readLen:" + readLen);
            Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() 打印机返回的数据："
                    + Utils.bytesToHexString(pReadBytes, readLen));
            // 超时未读到返回时，根据打印机当前状态判断原因 (a failed read counts as no reply)
            if (readLen <= 0) {
                // With no reply, the current status gives the reason: normal or paper near end
                // count as still printing (-2), paper out gives -3, open cover gives -4, and a
                // failed write or read gives -5.
                Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() timeout and read pReadBytes is null!");
				int iPrinterStatus = getCurrentStatus();
                Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read failed! and getPrinterStatus is:" + iPrinterStatus);
                // Paper near end (-3) still prints, so it counts as printing; a failed status read (-5)
                // counts as a communication failure.
                switch (iPrinterStatus) {
                case 0:
                case -3:
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read failed! for: 未打印完成，正在打印中！");
                    return -2;
                case -2:
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read failed! for: 未打印完成，因为缺纸！");
                    return -3;
                case -4:
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read failed! for: 打印未完成，纸舱盖开盖！");
                    return -4;
                case -1:
                case -5:
                    Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() read failed! for: 打印未完成，与打印机通信失败!");
                    return -5;
                default:
                    break;
                }
            }
            // pReadBytes最小的数据长度为7
            if (readLen < 7) {
                // A reply shorter than 7 bytes is treated as finished (0) without checking its
                // content.
                Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() pReadBytes.length!=7 " + "pReadBytes.length="
                        + pReadBytes.length);
                return 0;
            }
            Log.i("PrinterInstance","dev at PrinterInstance.java getPrintingStatus() 读到7个以上数据是:"+ Utils.bytesToHexString(pReadBytes, readLen));
            // Only the first 7 bytes are compared with the expected completion reply; any mismatch
            // returns -7.
            if (pReadBytes[0] == 0x37 && pReadBytes[1] == 0x22 && pReadBytes[2] == '1' && pReadBytes[3] == '2'
                    && pReadBytes[4] == '3' && pReadBytes[5] == '4' && pReadBytes[6] == 0x00) {// pReadBytes 7位以上，前7位有效
                Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() 当前打印已经完成！");
                Log.d("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() ----end");
                return 0;
            } else {
                Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() 接收数据格式不正确！");
                return -7;
            }
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, is reported as -1.
            ex.printStackTrace();
            Log.e("PrinterInstance", "dev at PrinterInstance.java getPrintingStatus() Exception! ex.getMessage()=" + ex.getMessage());
            return -1;
        }

    }
	
}
