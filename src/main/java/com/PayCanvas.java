/*
 * Runs an in-game purchase screen that charges by sending SMS messages. paySms stores the item and
 * price details, checkSmsCode and gamewaveSmsCode choose the destination number and message body
 * from the phone's SMS service centre, and paySms then starts a thread whose run loop calls
 * keyProcess, runs smsSendLogic while sending, and repaints every frame. An int state field drives
 * both input and drawing, and many static fields are shared by the static text builders and paint.
 * Each item's sent-message count is stored as one byte per RecordStore record and cached in
 * recordList. The game is told the result through updateSmsPay: 0 on cancel, 1 once enough
 * messages are sent, 2 otherwise.
 */
package com;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class PayCanvas extends Canvas implements Runnable {
	/**
	 * Set only by the second constructor. It swaps the roles of the pointer handlers: when true,
	 * pointerPressed maps touches to keys and pointerReleased marks a release; when false, the
	 * reverse.
	 */
	private boolean is5800 = false;
	/** * 跟踪整个支付过程及结束 */
	public PayCanvas(MIDlet midlet, SmsPay sPay, String gameId, String sp_Id,
			String cp_Id, String rms, short[][] P_KEYMY, int translateX,
			int translateY, int screenW, int screenH, boolean free) {
		sMIDlet = midlet;
		game = sPay;
		GAME_ID = gameId;
		SP_ID = sp_Id;
		CP_ID = cp_Id;
		rmsString = rms;
		P_KEY = P_KEYMY;
		// Column 0 of each P_KEY row holds a key bit value, and columns 1 to 4 hold the touch
		// rectangle (x, y, width, height). The loop remembers which row holds each of the four
		// keys the pointer handlers test. If a key appears twice, the last row wins; an absent key
		// leaves its index as it was, which is -1 at start.
		for (int i = 0; i < P_KEY.length; i++) {
			if (P_KEY[i][0] == KEY_DOWN) {
				T_KEY_DOWN = i;
			} else if (P_KEY[i][0] == KEY_UP) {
				T_KEY_UP = i;
			} else if (P_KEY[i][0] == KEY_LEFT_SOFT) {
				T_KEY_LEFTSOFT = i;
			} else if (P_KEY[i][0] == KEY_RIGHT_SOFT) {
				T_KEY_RIGHTSOFT = i;
			}
		}
		// paint applies this offset with translate only when neither value is -1.
		tx = translateX;
		ty = translateY;
		width = screenW;
		height = screenH;
		isFree = free;
		// Layout uses the passed screenW/screenH rather than the canvas size, so these must match
		// the full-screen area.
		this.setFullScreenMode(true);
	}

	/** * 跟踪整个支付过程及结束 */
	public PayCanvas(MIDlet midlet, SmsPay sPay, String gameId, String sp_Id,
			String cp_Id, String rms, int screenW, int screenH, boolean free,
			boolean isPointer5800) {
		// This constructor takes no touch table, so P_KEY keeps its static value and the pointer
		// handlers fall back to fixed screen regions when it is null.
		sMIDlet = midlet;
		game = sPay;
		GAME_ID = gameId;
		SP_ID = sp_Id;
		CP_ID = cp_Id;
		rmsString = rms;
		width = screenW;
		height = screenH;
		isFree = free;
		is5800 = isPointer5800;
		this.setFullScreenMode(true);
	}

	/**
	 * Used both as the result callback and, cast to Displayable, as the screen to return to.
	 */
	private SmsPay game; // 其实是引用
	private MIDlet sMIDlet = null;
	/**
	 * The loop period in milliseconds, not a rate: run sleeps out the rest of each 50 ms frame,
	 * giving about 20 frames per second.
	 */
	private long FRAME_RATE = 50;
	/** 游戏ID */
	private String GAME_ID = "";
	/** SP ID */
	private String SP_ID = "";
	/** CP ID */
	private String CP_ID = "";
	/** 当前接受短信的SMSC **/
	private String newSmsc = "";
	/** 此游戏设置的RECORDSTORE名字 */
	private String rmsString = "";

	/** 是否等待发送第二条信息 */
	private static boolean isSendSecond = false;
	/** 是否是第一次点击购买 */
	private static boolean isSendFirst = false;
	/**
	 * Set when the second confirmation is reached, and cleared by any key in STATE_SHOW. It
	 * selects the long success and failure texts.
	 */
	private static boolean isSendHint = false;
	/** 已发送的短信条数 */
	private static int sentTimes = 0;
	/**
	 * Counts completed wave cycles while waiting before the second confirmation; smsSendLogic
	 * compares it with maxSendTime.
	 */
	private int sendTimeCount;
	/** 客服电话 */
	public static String phoneNo;
	/** 托管平台的名字 */
	public static String coName;
	/** 当有多条软件跑在共用平台时，区分业务 */
	public static String yewuName;
	/** 当前匹配的发送短信的号码 */
	public static String newSmsNo;
	/** 当前匹配的发送短信的内容 */
	public static String newSmsText;
	/** 固定费用 */
	public static int SMS_MONEY_SIZE = 2;
	/** 最大计费 */
	public static int MAX_SMS_MONEY = 4;
	/** 当前短信计费总和 */
	public static int SMS_CURRENT_MONEY = 0;
	/** 进入第二次确认前等待的循环次数 */
	public static int maxSendTime = 0;

	/** 是否一次性购买 */
	private static boolean isOnceoff = false;
	/**
	 * Scratch field that each static text builder resets to "" before appending.
	 */
	private static String text;
	private static String propString = "";
	private static String descString = "";
	/** 最多发送几条 */
	private static int maxSendCount = 1;
	/** 字体颜色 */
	private static int fontColor = 0x91cbb9;
	/**
	 * Default black background, replaced by the colour passed to paySms.
	 */
	private static int backGround = 0x0;
	/** 计费文字尺寸与行距 */
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * font_w (one wide character) centres text in drawSendString; font_h sets line spacing and the
	 * lines-per-screen count.
	 */
	private static int font_w = font.charWidth('爱');
	private static int font_h = font.getHeight();
	/**
	 * Used as the margin on each side of wrapped text: the text band is width - 2 * scrollBarWidth
	 * wide and is shifted right by scrollBarWidth.
	 */
	private static int scrollBarWidth = 30;
	/** 是否是新SP */
	private static boolean isNewSp = false;
	/** 换行符号,用于指出哪里换行 */
	private static char newLineFlag;
	/** 是否需要设置消息显示 */
	public static boolean isSendView = false;
	/** 测试模式，短信发往10086 */
	private static boolean isTest = false;
	/** 短信中心 */
	private static String SMSC;
	/** 免费的 */
	private static boolean isFree = false;
	/** 第一次确认短信的计费码 */
	private static String Code;
	/** 第一次确认短信的机器码 */
	private static String phoneId;

	/**
	 * 支付前的准备
	 */
	public void checkSmsCode() {
		// In test mode, a non-empty SMSC overrides the centre read from the system property. On a
		// device that does not expose the property, newSmsc may be null, which gamewaveSmsCode
		// handles.
		if (isTest && SMSC != null && !SMSC.equals("")) {
			newSmsc = SMSC;
		} else {
			newSmsc = System.getProperty("wireless.messaging.sms.smsc");
		}
		gamewaveSmsCode();
	}

	/**
	 * 根据短信中心选择计费号码和短信内容
	 */
	public void gamewaveSmsCode() {
		// The null or empty centre and the unmatched-centre branch build the same result. The body
		// gets a prefix chosen by MAX_SMS_MONEY, then space-separated ids: with MAX 4, SP_ID "a",
		// CP_ID "b", GAME_ID "c", Code "d" and phoneId "e", the body is "040#a b c d e". A MAX
		// value other than 2, 4, 6 or 8 leaves newSmsNo and newSmsText as the previous call left
		// them.
		if ("".equals(newSmsc) || newSmsc == null) {
			if (MAX_SMS_MONEY == 4) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "040#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			} else if (MAX_SMS_MONEY == 2) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "020#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			} else if (MAX_SMS_MONEY == 6) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "060#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
				System.out.println("6 NDT");
			} else if (MAX_SMS_MONEY == 8) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				System.out.println("8 NDT");
				newSmsText = "080#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			}
			// These branches set the per-message price to the full amount, so maxSendCount becomes
			// 1. They also turn on the two-step confirmation flow (isSendFirst) and the alternate
			// soft-key labels (isNewSp).
			coName = ""; // 谁是服务提供商
			yewuName = "";// 可能同一个移动MM计费码服务提供商，有几个游戏
			phoneNo = "010-00000003"; // 客服电话
			SMS_MONEY_SIZE = MAX_SMS_MONEY;// 固定费用
			isSendFirst = true; // 第一次点击的时候必需发送
			isNewSp = true;
		} else if (newSmsc.indexOf("13010") >= 0) {// lt/dx 短信中心
			if (isTest) {
				newSmsNo = "10086";
			} else {
				newSmsNo = "1066331522";
			}
			newSmsText = "161#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
					+ Code + " " + phoneId;
			coName = "Example Company A";
			yewuName = "Dich vu Game Giai Tri";
			phoneNo = "4000000001";
			SMS_MONEY_SIZE = 2;
		} else if (newSmsc.indexOf("1380021") >= 0) {// zf 短信中心
			if (isTest) {
				newSmsNo = "10086";
			} else {
				newSmsNo = "106677661";
			}
			newSmsText = "M08 " + SP_ID + " " + CP_ID + " " + GAME_ID;
			coName = "Example Company B";
			yewuName = "Dich vu Khai Tam Lac Vien";
			phoneNo = "010-00000002";
			SMS_MONEY_SIZE = 2;
		} else {// 其他短信中心
			// Same choice by MAX_SMS_MONEY as the empty-centre case.
			if (MAX_SMS_MONEY == 4) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "040#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			} else if (MAX_SMS_MONEY == 2) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "020#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			} else if (MAX_SMS_MONEY == 6) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				newSmsText = "060#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
				System.out.println("6 NDT");
			} else if (MAX_SMS_MONEY == 8) {
				if (isTest) {
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810115775";
				}
				System.out.println("8 NDT");
				newSmsText = "080#" + SP_ID + " " + CP_ID + " " + GAME_ID + " "
						+ Code + " " + phoneId;
			}
			coName = ""; // 谁是服务提供商
			yewuName = "";// 可能同一个移动MM计费码服务提供商，有几个游戏
			phoneNo = "010-00000003"; // 客服电话
			SMS_MONEY_SIZE = MAX_SMS_MONEY;// 固定费用
			isSendFirst = true; // 第一次点击的时候必需发送
			isNewSp = true;
		}
	}

	/**
	 * 返回信息；获取发送第二条的描述信息
	 */
	private static String getSendSecString() {
		// Builds the second-confirmation text. It starts with the line-break flag so drawString
		// wraps it, and it embeds newSmsNo, which by this point has been switched to the second
		// number.
		text = "";
		text += newLineFlag;
		text += ("Nhan Tiep tuc lan nua nghia la dong y gui toi" + newSmsNo
				+ "Gui tin nhan de hoan tat thanh toan ["
				+ propString + "\u3011,\u3010" + MAX_SMS_MONEY + "] NDT " + "CSKH: 4000000004");
		return text;
	}

	/**
	 * 支付流程代码，用于接受游戏传递过来的字串
	 * 
	 * @param isOneOff
	 *            是否一次性购买
	 * @param recordId
	 *            记录ID
	 * @param propStr
	 *            道具名称
	 * @param decString
	 *            道具综合描述
	 * @param sms_Max
	 *            短信费用
	 * @param fColor
	 *            字体颜色
	 * @param bGround
	 *            背景颜色
	 * @param newLine
	 *            换行符号
	 * @param code
	 *            确认短信的计费码
	 * @param phoneID
	 *            机器码
	 * @param istest
	 *            是否测试模式
	 * @param smsc
	 *            短信中心
	 */
	public void paySms(boolean isOneOff, int recordId, String propStr,
			String decString, int sms_Max, int fColor, int bGround,
			char newLine, String code, String phoneID, boolean istest,
			String smsc) {
		// Every argument goes into a static field, so the text builders and paint see the values
		// from the most recent call.
		isOnceoff = isOneOff;
		propString = propStr;
		descString = decString;
		MAX_SMS_MONEY = sms_Max;
		fontColor = fColor;
		backGround = bGround;
		newLineFlag = newLine;
		// RMS record ids start at 1, so item index 0 maps to record 1.
		recordID = recordId + 1;
		isTest = istest;
		SMSC = smsc;
		Code = code;
		phoneId = phoneID;
		// Without a charge code or machine id, no number is chosen and the warning screen is
		// shown. keyProcess has no handling for STATE_WARNING.
		if (Code == null || phoneId == null || "".equals(Code)
				|| "".equals(phoneId)) {
			isQuit = false;
			state = STATE_WARNING;
		} else {
			checkSmsCode();
			// The sent count comes from the cache, or else from the store through dbInit, which
			// also creates any missing records, and is then cached.
			if (recordList.containsKey(new Integer(recordID))) {
				sentTimes = ((Integer) recordList.get(new Integer(recordID)))
						.intValue();
			} else {
				sentTimes = dbInit(rmsString, recordID);
				recordList.put(new Integer(recordID), new Integer(sentTimes));
			}

			System.out.println(sentTimes + "sentTimes");
			// 设置最多发送的条数 //
			maxSendCount = MAX_SMS_MONEY / SMS_MONEY_SIZE;
			if (isSendFirst) {
				isSendView = true;
			}
			// 第一条确认短信已发送过，直接进入第二次确认
			if (isSendFirst && sentTimes == 1) {
				if (isTest) { // 测试模式发往10086
					newSmsNo = "10086";
				} else {
					newSmsNo = "1065800810125775";
				}
				state = STATE_SENDSECOND; // 进入第二次确认状态
				isSendFirst = false; // 第一次置为假 表示第一次已经发送结束
				isSendSecond = false;
				isSendHint = true;
				sendTimeCount = 0;
			} else {
				state = STATE_SHOW; // 最初为显示内容状态0
			}
			isQuit = false;
			// A one-off item that has already been paid for in full overrides either state with
			// the already-bought notice.
			if (isOnceoff && sentTimes >= maxSendCount) { // 一次性购买且已发送足够条数
				state = STATE_BOUGHT_TIP;
			}
		}
		// Drops any key left over from before. run is synchronized on this canvas, so a thread
		// from a later call waits until the earlier loop ends.
		clearKey();
		new Thread(this).start(); // 启动
	}

	/**
	 * Example: MAX 4, price 2, sentTimes 1 gives max 2, count 2 and money 4, so the text says 4 in
	 * total, 2 per message, 2 messages, and asks for message 2. In the two-step flow, the full
	 * price and the support number are shown instead.
	 */
	private static String getMsgStr() { // 构造显示给用户的计费提示信息
		int max = MAX_SMS_MONEY / SMS_MONEY_SIZE;
		int count = sentTimes + 1;
		int money = max * SMS_MONEY_SIZE;
		text = "";
		text += getSmsPropDec();
		if (isSendFirst) {
			text += newLineFlag
					+ "Kinh gui nguoi dung, nhan Tiep tuc nghia la dong y gui toi,"
					+ newSmsNo + "gui tin nhan de xac nhan mua, ["
					+ propString + "], phi la [" + MAX_SMS_MONEY
					+ "] NDT," + "CSKH [" + phoneNo
					+ "\u3011";
		} else {
			if (max > 1) {
				text += "Tong can" + money + "NDT," + SMS_MONEY_SIZE
						+ "NDT/tin (chua gom phi vien thong),"
						+ "can gui" + max + "tin nhan tinh phi. Vui long nhan dat tin thu" + count + "tin."
						+ newLineFlag;
			} else {
				text += "Tong can" + money + "NDT," + SMS_MONEY_SIZE
						+ "NDT/tin (chua gom phi vien thong),"
						+ "can gui" + max + "tin nhan tinh phi. "
						+ newLineFlag;
			}
			text += ("Ban se chon su dung dich vu do"
					+ coName + "cung cap" + yewuName  + ", phi tin nhan"
					+ SMS_MONEY_SIZE + "NDT/tin (chua gom phi vien thong), tiep tuc dat tin de bat dau su dung dich vu, quay lai thi khong bi tinh phi."
					+ " Dien thoai CSKH:" + phoneNo);

		}
		return text;
	}

	/** 支付成功描述信息 */
	public static String getSmsSuccessString() {
		// isSendHint picks the long text after the two-step flow and the short one otherwise.
		text = "";
		if (isSendHint) {
			text += ("Cam on ban da su dung dich vu thanh toan qua tai khoan vien thong, mua ["
					+ propString + "], phi [" + MAX_SMS_MONEY + "] NDT."
					+ "CSKH: 010-00000003");
		} else {
			text += ("Thao tac thanh cong, nho luu game");
		}
		return text;
	}

	/** 支付失败描述信息 */
	public static String getSmsFailedString() {
		text = "";
		if (isSendHint) {
			text += ("Xin chao! So dien thoai nay tam thoi khong the hoan tat thanh toan qua tai khoan vien thong, vui long thu lai sau hoac dung cach thanh toan khac,"
					+ " cam on su ung ho cua ban, chi tiet xin lien he 4000000004");
		} else {
			text += ("Thao tac that bai");
		}
		return text;
	}

	/** 道具描述信息 */
	public static String getSmsPropDec() {
		// Puts the item name and description on separate lines, each bounded by newLineFlag.
		text = "";
		text += newLineFlag;
		text += propString;
		text += newLineFlag;
		text += descString;
		text += newLineFlag;
		return text;
	}

	/** 结束支付线程的循环 */
	private static boolean isQuit = false;

	/**
	 * Loops until keyProcess sets isQuit. serviceRepaints makes painting finish within the frame.
	 * If a frame took 20 ms, the thread sleeps 30 ms. Any exception prints a trace and ends the
	 * loop.
	 */
	public synchronized void run() { // 内部函数

		try {
			long st = 0;
			long tt = 0;
			while (!isQuit) {
				st = System.currentTimeMillis();
				keyProcess();
				// The send logic runs once per frame until the state changes.
				if (state == STATE_SENDING) {
					smsSendLogic();
				}
				this.repaint(); // 重写绘图区域
				this.serviceRepaints();
				tt = System.currentTimeMillis() - st;
				if (tt < FRAME_RATE) {
					Thread.sleep(FRAME_RATE - tt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信的处理过程
	 */
	public void smsSendLogic() {
		// Waiting branch. waveIndex steps from 5 to 19 and then wraps to 5, which counts one cycle
		// of 15 frames. With maxSendTime 5, that is about 75 frames, roughly 3.75 s, before the
		// second confirmation appears.
		if (isSendSecond) { // 假如第二次发送为真 等待状态
			waveIndex += 1;
			if (waveIndex > waveOffsets.length - 1) {
				waveIndex = 5;
				sendTimeCount += 1;
			}
			if (sendTimeCount >= maxSendTime) {
				state = STATE_SENDSECOND;
				isSendSecond = false;
				isSendHint = true;
				sendTimeCount = 0;
			}
		} else { // 等待状态为假 开始发送
			// Sending branch, entered on each frame spent in STATE_SENDING. Every outcome either
			// leaves this state or sets isSendSecond, so a message is not sent again on the next
			// frame.
			waveIndex += 1;
			if (waveIndex > waveOffsets.length - 1) {
				waveIndex = 5;
			}
			checkOk = 0; // 将检查标记值置为0 然后发送
			if (send(newSmsText)) {
				if (checkOk == 1) {
					// First confirmation sent. The state stays STATE_SENDING but switches to
					// waiting. sendOK stores a count of 1, so a restart resumes at the second
					// confirmation through paySms.
					if (isSendFirst) {
						state = STATE_SENDING; // 发送状态
						isSendSecond = true; // 等待状态
						maxSendTime = 5;
						isSendFirst = false;
						if (isTest) {
							newSmsNo = "10086";
						} else {
							newSmsNo = "1065800810125775";
						}
						sendOK();
					} else {
						// Once the count reaches maxSendCount, a repeatable item has its stored
						// count reset to 0 so it can be bought again, and the game gets 1. A lower
						// count gives 2 and means more messages are needed.
						sendOK();
						System.out.println("Da thong bao thanh cong cho game");
						if (sentTimes >= maxSendCount) {
							if (!isOnceoff) {
								// 清除存储中的数据
								deleteConsumeData();
							}
							game.updateSmsPay(1);
						} else {
							game.updateSmsPay(2);
						}

						state = STATE_SUCCESS;
					}
				} else {
					state = STATE_FAILURE;
				}
			} else {
				state = STATE_FAILURE;
			}
		}
	}

	/** 各记录已发送条数的缓存 */
	private Hashtable recordList = new Hashtable();

	/** 状态辅助相关 */
	public static final int SMS_NUM = 0;
	public static final int SMS_CODE = 1;

	/** 界面状态 */
	private int state = 0;
	/** 显示 */
	public static final int STATE_SHOW = 0;
	/** 线程 发送运行 */
	public static final int STATE_SENDING = 1;
	/** 发送失败 */
	public static final int STATE_FAILURE = 2;
	/** 发送成功 */
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_CANCEL = 4;
	/** 一次性消费已经完成 */
	public static final int STATE_BOUGHT_TIP = 5;
	/** 返回两次确认 */
	public static final int STATE_SENDSECOND = 6;
	/** 警告状态 */
	public static final int STATE_WARNING = 7;

	/**
	 * Internal soft-key codes kept apart from the Canvas game-action values and from KEY_RELEASED.
	 */
	private static final int KEY_LEFTSOFT = 1000;
	private static final int KEY_RIGHTSOFT = 1001;
	/** 无按键 */
	private static final byte KEY_RELEASED = 100;
	/** 记录按了屏幕上的哪个键 */
	private int keyCode;
	/** 游戏的屏幕大小 */
	private static int width;
	private static int height;
	/** 显示在主游戏画布上的位移数据 */
	private static int tx = -1;
	private static int ty = -1;
	/** 设置删除记录用 */
	private static int recordID;
	/**
	 * Height reserved for the soft-key labels; the centred notices are placed above it.
	 */
	private int commandBarH = 20;

	/**
	 * key bitmap mark
	 */
	public static final byte KEY_RIGHT = 1;
	public static final byte KEY_LEFT = 2;
	public static final byte KEY_DOWN = 4;
	public static final byte KEY_UP = 8;
	public static final byte KEY_FIRE = 16;
	public static final byte KEY_NUM1 = 32;
	public static final byte KEY_NUM3 = 64;
	public static final short KEY_NUM7 = 128;
	public static final short KEY_NUM9 = 256;
	public static final short KEY_NUM0 = 512;
	public static final short KEY_STAR = 1024;
	public static final short KEY_POUND = 2048;
	public static final short KEY_LEFT_SOFT = 4096;
	public static final short KEY_RIGHT_SOFT = 8192;

	/**
	 * Touch table with rows of [key bit, x, y, width, height]. It is static, so all instances
	 * share it.
	 */
	private static short[][] P_KEY;

	protected void keyPressed(int k) {
		try {
			// Game actions are matched against the canvas direction constants. Any other key falls
			// through to raw key-code mapping.
			keyCode = this.getGameAction(k);
		} catch (Exception e) {
			keyCode = k;
		}

		// Direction game actions keep their game-action value and return at once. Any other key is
		// remapped from the absolute raw code, truncated to a byte: raw codes of magnitude 6 or 21
		// become the left soft key, 7 or 22 the right soft key, and number keys 2 and 8 become UP
		// and DOWN for scrolling.
		switch (keyCode) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
			return;
		default:
			keyCode = (byte) Math.abs(k);
			switch (keyCode) {
			case 6:
			case 21:
				keyCode = KEY_LEFTSOFT;
				break;
			case 7:
			case 22:
				keyCode = KEY_RIGHTSOFT;
				break;
			case Canvas.KEY_NUM2:
				keyCode = UP;
				break;
			case Canvas.KEY_NUM8:
				keyCode = DOWN;
				break;
			}
			return;
		}
	}

	/**
	 * Both edges are inclusive: a rectangle at x 10 with width 20 accepts x from 10 to 30.
	 */
	private static boolean inRect(int x, int y, int rectX, int rectY,
			int rectWidth, int rectHeight) {
		if ((x - rectX >= 0 && x - rectX <= rectWidth)
				&& (y - rectY >= 0 && y - rectY <= rectHeight))
			return true;
		else
			return false;
	}

	private static int T_KEY_DOWN = -1;
	private static int T_KEY_UP = -1;
	private static int T_KEY_LEFTSOFT = -1;
	private static int T_KEY_RIGHTSOFT = -1;

	/**
	 * Without a touch table, fixed hotspots are used. x between 210 and 235 (exclusive) with y
	 * between 250 and 270 gives DOWN, and with y between 13 and 33 gives UP. The bottom strip,
	 * pointH tall, holds the soft keys. On 240x320, pointH is 40, so only y of 280 or more counts:
	 * x up to 40 is left soft, and x above 200 is right soft.
	 */
	protected void pointerReleased(int x, int y) {
		if (is5800) {
			keyReleased(0);
		} else if (P_KEY == null) {
			int pointH = (height > width) ? height / 8 : width / 4;
			if (x > 210 && x < 235)
				if (y > 250 && y < 270)
					keyCode = DOWN;
				else if (y > 13 && y < 33)
					keyCode = UP;
			if (y < height - pointH)
				return;
			if (x <= pointH)
				keyCode = KEY_LEFTSOFT;
			else if (x > width - pointH)
				keyCode = KEY_RIGHTSOFT;
		} else {
			// With a touch table, the first matching rectangle wins, tested in the order down, up,
			// left soft, right soft.
			if ((T_KEY_DOWN > -1)
					&& (inRect(x, y, P_KEY[T_KEY_DOWN][1],
							P_KEY[T_KEY_DOWN][2], P_KEY[T_KEY_DOWN][3],
							P_KEY[T_KEY_DOWN][4]))) {
				keyCode = DOWN;
			} else if ((T_KEY_UP > -1)
					&& (inRect(x, y, P_KEY[T_KEY_UP][1], P_KEY[T_KEY_UP][2],
							P_KEY[T_KEY_UP][3], P_KEY[T_KEY_UP][4]))) {
				keyCode = UP;
			} else if ((T_KEY_LEFTSOFT > -1)
					&& (inRect(x, y, P_KEY[T_KEY_LEFTSOFT][1],
							P_KEY[T_KEY_LEFTSOFT][2], P_KEY[T_KEY_LEFTSOFT][3],
							P_KEY[T_KEY_LEFTSOFT][4]))) {
				keyCode = KEY_LEFTSOFT;
			} else if ((T_KEY_RIGHTSOFT > -1)
					&& (inRect(x, y, P_KEY[T_KEY_RIGHTSOFT][1],
							P_KEY[T_KEY_RIGHTSOFT][2],
							P_KEY[T_KEY_RIGHTSOFT][3],
							P_KEY[T_KEY_RIGHTSOFT][4]))) {
				keyCode = KEY_RIGHTSOFT;
			}
		}

	}

	public void pointerPressed(int x, int y) {
		// Mirrors pointerReleased: when is5800 is true, the hit test runs on press and release
		// only marks the key as released.
		if (is5800) {
			if (P_KEY == null) {
				int pointH = (height > width) ? height / 8 : width / 4;
				if (x > 210 && x < 235)
					if (y > 250 && y < 270)
						keyCode = DOWN;
					else if (y > 13 && y < 33)
						keyCode = UP;
				if (y < height - pointH)
					return;
				if (x <= pointH)
					keyCode = KEY_LEFTSOFT;
				else if (x > width - pointH)
					keyCode = KEY_RIGHTSOFT;
			} else {
				if ((T_KEY_DOWN > -1)
						&& (inRect(x, y, P_KEY[T_KEY_DOWN][1],
								P_KEY[T_KEY_DOWN][2], P_KEY[T_KEY_DOWN][3],
								P_KEY[T_KEY_DOWN][4]))) {
					keyCode = DOWN;
				} else if ((T_KEY_UP > -1)
						&& (inRect(x, y, P_KEY[T_KEY_UP][1], P_KEY[T_KEY_UP][2],
								P_KEY[T_KEY_UP][3], P_KEY[T_KEY_UP][4]))) {
					keyCode = UP;
				} else if ((T_KEY_LEFTSOFT > -1)
						&& (inRect(x, y, P_KEY[T_KEY_LEFTSOFT][1],
								P_KEY[T_KEY_LEFTSOFT][2],
								P_KEY[T_KEY_LEFTSOFT][3],
								P_KEY[T_KEY_LEFTSOFT][4]))) {
					keyCode = KEY_LEFTSOFT;
				} else if ((T_KEY_RIGHTSOFT > -1)
						&& (inRect(x, y, P_KEY[T_KEY_RIGHTSOFT][1],
								P_KEY[T_KEY_RIGHTSOFT][2],
								P_KEY[T_KEY_RIGHTSOFT][3],
								P_KEY[T_KEY_RIGHTSOFT][4]))) {
					keyCode = KEY_RIGHTSOFT;
				}
			}
		} else {
			keyReleased(0);
		}
	}

	// * 渲染显示 * //
	protected void paint(Graphics g) {
		// The flag is cleared here and set again by getSubStrings while this paint lays out text.
		// The scroll bar therefore reflects the previous frame's layout. The max argument is the
		// number of scroll positions: 12 lines with 8 per screen gives 5.
		if (tx != -1 && ty != -1) {
			g.translate(tx, ty);
		}

		g.setFont(font);

		g.setColor(backGround);
		g.fillRect(0, 0, width, height);
		if (hasScrollBar) {
			hasScrollBar = false;
			drawScrollBar(g, linePointer, totalLines - linesPerScreen + 1,
					0x91cbb9);
		}

		switch (state) { // 区分不同的状态绘制不同的界面
		case STATE_SHOW:
			drawString(g, getMsgStr(), scrollBarWidth, 0, 0, fontColor, width
					- scrollBarWidth * 2, newLineFlag, font);

			// isNewSp only changes the soft-key labels; the left key confirms and the right key
			// cancels either way.
			if (isNewSp) {
				g.drawString("Co", 1, height - 1, Graphics.LEFT
						| Graphics.BOTTOM);
				g.drawString("Khong", width - 1, height - 1, Graphics.RIGHT
						| Graphics.BOTTOM);
			} else {
				g.drawString("Dat mua", 1, height - 1, Graphics.LEFT
						| Graphics.BOTTOM);
				g.drawString("Quay lai", width - 1, height - 1, Graphics.RIGHT
						| Graphics.BOTTOM);
			}
			break;
		case STATE_SENDING:// 正在发送
			// The long sending text uses '&' as its line break instead of newLineFlag.
			if (isSendView) {
				drawString(
						g,
						"&Dang gui tin nhan yeu cau dat mua&(tin nay mien phi, chua gom phi vien thong), vui long cho...&Neu nhan duoc tin nhan tu ben ngoai, dung thoat ra de tra loi.",
						scrollBarWidth, 0, 0, fontColor, width
								- scrollBarWidth * 2, '&', font);
			} else {
				g.setColor(fontColor);
				g.drawString("Dang gui...", (width >> 1), (height >> 1) - 35,
						Graphics.HCENTER | Graphics.TOP);
				g
						.drawString("Vui long khong thoat game",
								(width >> 1), (height >> 1), Graphics.HCENTER
										| Graphics.TOP);
			}
			break;
		case STATE_FAILURE:// 发送失败
			drawString(g, getSmsFailedString(), scrollBarWidth, 0, 0, fontColor,
					width - scrollBarWidth * 2, newLineFlag, font);
			if (isNewSp) {
				g.drawString("Tiep tuc", 1, height - 1, Graphics.LEFT
						| Graphics.BOTTOM);
			} else {
				g.drawString("Thu lai", 1, height - 1, Graphics.LEFT
						| Graphics.BOTTOM);
			}
			g.drawString("Thoat", width - 1, height - 1, Graphics.RIGHT
					| Graphics.BOTTOM);
			break;
		case STATE_SUCCESS: // 发送成功
			drawString(g, getSmsSuccessString(), scrollBarWidth, 0, 0,
					fontColor, width - scrollBarWidth * 2, newLineFlag, font);
			g.drawString("Tiep tuc", 1, height - 1, Graphics.LEFT
					| Graphics.BOTTOM);
			break;
		case STATE_BOUGHT_TIP:// 已经消费，交互辅助
			g.setColor(fontColor);
			g.drawString("Da mua", (width >> 1), ((height - commandBarH - 4) >> 1),
					Graphics.HCENTER | Graphics.BOTTOM);
			g
					.drawString("Quay lai", width - 1, height - 1,
							Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case STATE_SENDSECOND: {
			// Clears isSendView so that the sending screen after the second confirmation uses the
			// short text.
			isSendView = false;
			drawString(g, getSendSecString(), scrollBarWidth, 0, 0, fontColor,
					width - scrollBarWidth * 2, newLineFlag, font);
			g.drawString("Co", 1, height - 1, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("Khong", width - 1, height - 1, Graphics.RIGHT
					| Graphics.BOTTOM);
			break;
		}
		case STATE_WARNING:
			g.setColor(fontColor);
			g.drawString("Canh bao: ID vat pham hoac ID may bi trong",
					(width >> 1), ((height - commandBarH - 4) >> 1), Graphics.HCENTER
							| Graphics.BOTTOM);
			break;
		default: {

		}
		}
		// Called after every state so the game can draw over the payment screen.
		game.drawOther(g);
	}

	// * 客户端输入处理 * //
	boolean isKeyReleased = false;
	byte keyDelay = 5;
	byte keyT = 0;

	protected void keyReleased(int k) { // 标记按键已松开

		// No shown code sets this back to false, so after the first release keyProcess consumes
		// every later key after one frame.
		isKeyReleased = true;
	}

	private void clearKey() {
		keyCode = KEY_RELEASED;
		keyT = 0;
	}

	/**
	 * Runs on the payment thread each frame, reading keyCode, which the event callbacks write.
	 */
	private void keyProcess() {
		if (keyCode == KEY_RELEASED) {
			return;
		}
		// Once a key is handled, it is ignored for keyDelay frames. This keeps one press from
		// repeating through several states in a row.
		if (keyT > 0 && keyT < keyDelay) {
			// With keyDelay 5, a held key is handled on its first frame, skipped on the next four
			// while keyT climbs from 1 to 5, and then handled every frame because keyT stays at 5.
			keyT++;
			return;
		}

		// linePointer stays within 0 to totalLines - linesPerScreen. Either soft key resets it to
		// the top so the next screen starts at its first line.
		if (hasScrollBar) {
			if (keyCode == UP) {
				linePointer = linePointer > 0 ? linePointer - 1 : 0;
			} else if (keyCode == DOWN) {
				linePointer = linePointer < totalLines - linesPerScreen ? linePointer + 1
						: totalLines - linesPerScreen;
			} else if (keyCode == KEY_LEFTSOFT || keyCode == KEY_RIGHTSOFT) {
				linePointer = 0;
			}
		}

		switch (state) {
		case STATE_SHOW: // 显示状态（开始状态）
			isSendHint = false;
			if (keyCode == KEY_LEFTSOFT) {
				state = STATE_SENDING;
			} else if (keyCode == KEY_RIGHTSOFT) {
				// Cancel: tells the game 0, returns to the game screen and ends the loop.
				game.updateSmsPay(0);
				switchDisplayable((Displayable) game);
				isQuit = true;
			}
			break;
		case STATE_SENDSECOND:
			if (keyCode == KEY_LEFTSOFT) {
				state = STATE_SENDING;
			} else if (keyCode == KEY_RIGHTSOFT) {
				game.updateSmsPay(0);
				switchDisplayable((Displayable) game);
				isQuit = true;
			}
			break;
		case STATE_SENDING: // 发送状态不工作
			break;
		case STATE_FAILURE: // 发送失败
			// Retry goes back to sending; smsSendLogic also resets checkOk before sending.
			if (keyCode == KEY_LEFTSOFT) {
				checkOk = 0;
				state = STATE_SENDING;
			} else if (keyCode == KEY_RIGHTSOFT) {
				game.updateSmsPay(0);
				switchDisplayable((Displayable) game);
				isQuit = true;

			}
			break;
		case STATE_SUCCESS: // 发送成功
			if (keyCode == KEY_LEFTSOFT) {
				// Once all messages are sent, control returns to the game. Otherwise the purchase
				// screen shows again and asks for message sentTimes + 1.
				if (sentTimes >= maxSendCount) {
					switchDisplayable((Displayable) game);
					isQuit = true;
				} else {
					state = STATE_SHOW;
				}
			}
			break;
		case STATE_BOUGHT_TIP: // 已经购买
			if (keyCode == KEY_RIGHTSOFT) {
				game.updateSmsPay(0);
				switchDisplayable((Displayable) game);
				isQuit = true;
			}
			break;
		case STATE_WARNING:
		default:
		}
		// Soft keys are cleared at once so one press does not also act in the state it just
		// entered.
		if (keyCode == KEY_LEFTSOFT || keyCode == KEY_RIGHTSOFT) {
			this.clearKey();
		}

		if (keyCode != KEY_RELEASED && keyT == 0) {
			keyT = 1;
		}

		if (isKeyReleased) {
			keyCode = KEY_RELEASED;
			keyT = 0;
		}
	}

	/**
	 * Sms send code
	 */

	private static int checkOk = 0;

	/** 本方法用于将信息发送出去 */
	private static synchronized boolean send(String content) {
		// Free mode reports success without sending anything.
		if (isFree) {// 免费的直接判断为成功
			checkOk = 1;
			if (checkOk == 1) {
				return true;
			} else {
				return false;
			}
		}
		String address = "sms://" + newSmsNo;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(address);
			TextMessage textmessage = (TextMessage) conn
					.newMessage(MessageConnection.TEXT_MESSAGE);
			System.out.println("address = " + address);
			textmessage.setAddress(address);
			System.out.println("content = " + content);
			textmessage.setPayloadText(content);
			conn.send(textmessage);
			checkOk = 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e3) {
			}
		}
		if (checkOk == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Vertical offsets for drawSendString's bobbing text; smsSendLogic cycles waveIndex over
	 * indices 5 to 19.
	 */
	private int[] waveOffsets = { 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1,
			0, 0, 0, 0, 0 };

	boolean start = true;
	private int waveIndex = 5;

	/**
	 * For a 320-pixel height and 5 positions: h = 256/5*5 = 255, the track is 208 tall, the thumb
	 * is 208/5 = 41 tall, and at index 2 the thumb starts at y 42 + 82 = 124.
	 */
	private static void drawScrollBar(Graphics g, int index, int max, int color) {
		int x = width - 16;
		int h = (height - 64) / max * max;
		g.setColor(color);

		g.fillTriangle(x, 20, x - 10, 35, x + 10, 35);
		g.fillTriangle(x + 10, h, x - 10, h, x, h + 15);

		g.drawRect(x - 4, 40, 9, (h + 3) - 50);
		g.fillRect(x - 2, 42 + ((h + 3) - 50) / max * index, 6,
				((h + 3) - 50) / max);
	}

	/**
	 * Increments sentTimes before writing it as one byte to record recordID. The write happens
	 * only if that record exists, but the cache is updated either way.
	 */
	public void sendOK() {
		sentTimes++;
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(rmsString, true);
			System.out.println(db.getNumRecords());
			System.out.println(recordID);
			if (db.getNumRecords() >= recordID) {
				db.setRecord(recordID, new byte[] { (byte) sentTimes }, 0, 1);
			} else {
				System.out.println("sendOK db error");
			}
			recordList.put(new Integer(recordID), new Integer(sentTimes));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Writes a zero byte and caches 0, so the next paySms for this item starts from no messages
	 * sent.
	 */
	private void deleteConsumeData() {
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(rmsString, true);
			if (db.getNumRecords() >= recordID) {
				db.setRecord(recordID, new byte[1], 0, 1);
			} else {
				System.out.println("deleteConsumeData db error");
			}
			recordList.put(new Integer(recordID), new Integer(0));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sets a count directly. Unlike paySms, recordId is used as given, with no +1.
	 */
	public void setRecord(int recordId, int toSendTimes) {
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(rmsString, true);
			if (db.getNumRecords() >= recordId) {
				db.setRecord(recordId, new byte[] { (byte) toSendTimes }, 0, 1);
			} else {
				System.out.println("sendOK db error");
			}
			recordList.put(new Integer(recordId), new Integer(toSendTimes));
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Opens the store named by rmsString. If it has fewer than recordId records, it appends
	 * one-byte zero records until the next id passes recordId: a store with 2 records and recordId
	 * 4 gains records 3 and 4, and the count read is 0. Otherwise it returns the record's first
	 * byte.
	 */
	public byte dbInit(String rmsName, int recordId) {
		RecordStore db = null;
		System.out.println("dbRecord" + recordId);
		byte[] data = null;
		try {
			db = RecordStore.openRecordStore(rmsString, true);
			if (db.getNumRecords() < recordId) {
				data = new byte[1];
				while (db.getNextRecordID() <= recordId) {
					db.addRecord(data, 0, data.length);
				}
			} else {
				data = db.getRecord(recordId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return data[0];
	}

	public void switchDisplayable(Displayable nextDisplayable) {
		Display display = Display.getDisplay(sMIDlet);
		display.setCurrent(nextDisplayable);
	}

	/**
	 * Written by getSubStrings during paint and read by keyProcess and paint, so scrolling always
	 * follows the last layout.
	 */
	private static int linesPerScreen;
	private static int linePointer;
	private static int totalLines;
	private static boolean hasScrollBar;

	/**
	 * Wraps s into lines no wider than forceW and also breaks at newLineFlag. The flag is appended
	 * so the last piece is emitted. The break point marks spaces, commas, the flag and any
	 * non-Latin character, but on overflow it is forced to the current index, so the line is cut
	 * just before the overflowing character.
	 */
	public static String[] getSubStrings(String s, Font font, int forceW,
			char newLineFlag) {
		int strEnd = 0, strBgin = 0;
		Vector v = new Vector();
		try {
			boolean out = false;
			String sub = "";
			s = s + newLineFlag;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				boolean isNewline = (ch == newLineFlag);
				if (((ch == ' ') || (ch == ','))
						&& (isLetter(ch)) || isNewline
						|| !(isLetter(ch))) {
					strEnd = i;
				}
				out = (font.stringWidth(s.substring(strBgin, i + 1)) > forceW) ? true
						: false;
				if (out || isNewline) {
					if (out)
						strEnd = i;
					sub = s.substring(strBgin, strEnd);
					v.addElement(sub);
					if (isNewline)
						strBgin = strEnd + 1;
					else
						strBgin = strEnd;
				}

			}
		} catch (Exception ex) {
		}
		String[] ss = new String[v.size()];
		v.copyInto(ss);
		// For example, a height of 320 and font_h of 16 give 18 lines per screen. hasScrollBar is
		// only set here; paint clears it.
		linesPerScreen = (height - 30) / font_h;
		totalLines = v.size();
		if (totalLines > linesPerScreen) {
			hasScrollBar = true;
		}
		return ss;
	}

	public static boolean isLetter(char ch) {
		// Characters below 255 count as letters. Characters at 0x8000 and above also count,
		// because they turn negative when cast to short.
		if ((short) ch < 255) {
			return true;
		}
		return false;
	}

	public static int getStringWidth(Font font, String s) {
		return font.stringWidth(s);
	}

	public static int drawString(Graphics g, String s, int x, int y,
			int anchor, int color, int width, char brFlag, Font font) {
		// Text that fits is centred in the band, at vertical position (height - font_h - 40)/2.
		// Wrapped text with fewer than 5 lines is centred as a 5-line block. With a scroll bar,
		// linesPerScreen lines are drawn starting at linePointer. The x argument is always
		// recomputed, and the line count is returned.
		if (font.stringWidth(s) > width) {
			String[] ss = getSubStrings(s, font, width, brFlag);
			if (ss.length <= 0)
				return 0;
			int size = ss.length;

			if (size < 5) {
				y = (height - (font_h * 5) - 40) >> 1;
			}
			g.setColor(color);
			for (int i = 0; i < (hasScrollBar ? linesPerScreen : totalLines); i++) {
				if (hasScrollBar) {
					x = (width - font.stringWidth(ss[i + linePointer])) >> 1;
				} else {
					x = (width - font.stringWidth(ss[i])) >> 1;
				}
				g.drawString(ss[i + linePointer], x + scrollBarWidth, y + i
						* font.getHeight(), anchor);
			}
			return size;
		} else {
			g.setColor(color);
			x = (width - font.stringWidth(s)) >> 1;
			y = (height - font_h - 40) >> 1;
			g.drawString(s, x + scrollBarWidth, y, anchor);
			return 1;
		}
	}

	public void drawSendString(Graphics g, String str, int wordheight) {
		// Draws one character every 20 px, each raised by waveOffsets[waveIndex - i] so the wave
		// moves along the text. The index must stay within 0 to 19, so with waveIndex as low as 5,
		// only strings of up to six characters stay in range.
		int strx = (width - font_w * (str.length() + 2)) >> 1;
		int stry = wordheight;
		g.setColor(fontColor);
		for (int i = 0; i < str.length(); i++) {
			g.drawString(str.substring(i, i + 1), strx + i * 20, stry
					- waveOffsets[waveIndex - i], 0);
		}
	}
}
