/*
 * Collects analytics events, turns each into an ampersand-joined key=value string, stores it
 * through EventManager and uploads it to the tracking URL in batches. The constructor saves the
 * app key and channel, starts a handler thread and, from a separate thread, sends one start event
 * straight away. Messages posted by startUpdates and addTackEvent wait in the handler until
 * startUpdates releases it; activation reloads stored events into the in-memory normal and failed
 * lists and starts two 15-second timers. Each timer tick may launch an EventTask thread for at
 * most 30 events, and a counter per queue blocks a new batch until the current one has counted
 * down. Failed uploads move to the failed queue, where a retry count and an age limit decide
 * whether they are resent, paused or dropped.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tordevel.sitesdk.analysis.EventManager.EventState;
import com.tordevel.sitesdk.analysis.StoreManager.ActiveState;
import com.tordevel.sitesdk.api.EventSendManger;
import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.conf.remote.bean.SDKUtil;
import com.tordevel.sitesdk.device.DeviceInfoUtil;
import com.tordevel.sitesdk.manager.CidManager;
import com.tordevel.sitesdk.util.HttpURLRequest;
import com.tordevel.sitesdk.util.Logger;
import com.tordevel.sitesdk.util.ManagerUtils;
import com.tordevel.sitesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Owns the shared store and event managers and hands all work to one MzSDKHandler; the public
 * methods only post messages and log any Throwable.
 */
public class MzSiteCore {

	/**
	 * MESSAGE_DOACTIVITE makes the handler run initLocalEvent and start the timers;
	 * MESSAGE_CUSTOMEVENT carries a Bundle in msg.obj for handlerCustomEvent.
	 */
	private static final int MESSAGE_DOACTIVITE = 0x100;
	private static final int MESSAGE_CUSTOMEVENT = 0x101;

	private Context mContext = null;

	private StoreManager mStoreManager = null;

	private EventManager mEventManager = null;

	/**
	 * Besides being saved as the app key, it is written as the tid parameter at the start of every
	 * event string when non-empty.
	 */
	private String mToken;

	/**
	 * Stays null if the constructor throws before it is assigned; later calls then fail inside
	 * their own try blocks and are only logged.
	 */
	private MzSDKHandler MZHandler;

	/**
	 * 导入全部参数的构造函数
	 *
	 * @param token
	 *            appkey
	 * @param channelID
	 *            渠道id
	 */
	public MzSiteCore(Context context, String token, String channelID) {
		// Any failure here is logged and swallowed, so the object can exist with only part of its
		// setup done.
		try {
			this.mContext = context;
			this.mToken = token;
			this.mStoreManager = StoreManager.getInstance(context);
			this.mEventManager = EventManager.getInstance(context);
			this.mStoreManager.setAppKey(token);

			// ===渠道处理策略:若渠道id SharedPreferences有值按照用SharedPreferences的值 若为空则使用传入的渠道id
			String mChannelID = mStoreManager.getChannelId();
			if (TextUtils.isEmpty(mChannelID)) {
				if (!TextUtils.isEmpty(channelID)) {
					mStoreManager.setChannelId(channelID);
					HttpConfig.setChannelId(channelID);
				}
			} else {
				HttpConfig.setChannelId(mChannelID);
			}

			// The looper of this thread runs handleMessage, so message processing, including the
			// blocking wait for startUnlock, happens off the caller's thread.
			HandlerThread thread = new HandlerThread(
					MzSiteCore.class.getCanonicalName());
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();

			// 提前获取ADID
			DeviceInfoUtil.getAdid(context);

			// getLooper waits until the started thread has prepared its looper; building the
			// handler also launches the start-event thread through initSysEvent.
			MZHandler = new MzSDKHandler(context, thread.getLooper());

		} catch (Throwable e) {
			Logger.printThrowable(e);
		}
	}

	/**
	 * Must be called for stored events to be loaded and the upload timers to start; until then
	 * every queued message stays blocked in handleMessage.
	 */
	public void startUpdates() {
		try {
			// If this unlock throws, because of a repeated call, the
			// activation message below is never sent, so initLocalEvent and the timers do not
			// start from that call.
			MZHandler.startUnlock();
			Message message = MZHandler.obtainMessage(MESSAGE_DOACTIVITE);
			MZHandler.sendMessage(message);

		} catch (Throwable e) {
			Logger.printThrowable(e);
		}
	}

	/**
	 * 初始化内部事件类型
	 */
	public enum SysEvent {
		/**
		 * "init" is what buildEventData writes as t for the start event, and what it compares
		 * against to spot a custom event with the same name.
		 */
		JICEAPPSTART("init");

		private String value;

		private SysEvent(String str) {
			this.value = str;
		}

		@Override
		public String toString() {
			return String.valueOf(this.value);
		}
	}

	/**
	 * 事件上报
	 *
	 * @param bundle
	 *            bundle中包含所有事件参数值
	 */
	public void addTackEvent(Bundle bundle) {

		try {
			// handlerCustomEvent reads the Bundle under "t", "eventlabel" (JSON text of custom
			// parameters) and "eventtype", each defaulting to an empty string.
			Message message = MZHandler.obtainMessage(MESSAGE_CUSTOMEVENT);
			message.obj = bundle;
			MZHandler.sendMessage(message);
		} catch (Throwable e) {
			Logger.printThrowable(e);

		}
	}

	/**
	 * Runs on the HandlerThread's looper and holds the in-memory queues, the counters that gate
	 * batches and the two timers; its code runs on the handler thread, the timer threads and
	 * EventTask threads.
	 */
	private class MzSDKHandler extends Handler {
		/**
		 * Held around the work of each message in handleMessage.
		 */
		private final Lock mStartLock;

		/**
		 * Count of one; startUnlock brings it to zero, which releases every waiting message and
		 * also marks that startUnlock has already run.
		 */
		private final CountDownLatch mStartSignal = new CountDownLatch(1);

		private Context mContext;

		private Timer normalTimer = null;

		private Timer failedTimer = null;

		private EventTask mNormalTask = null;

		private EventTask mFailedTask = null;

		/**
		 * Pairs of event string and encoded expiry text waiting for their first upload; each is
		 * also in the NORMAL store until it is sent or moved to the failed queue.
		 */
		private List<Pair<String, String>> normalEvents = null;

		/**
		 * Events whose upload failed; the second string is split on # into start time, pause-until
		 * time and retry count by judgeEventHasExpired and executeTask.
		 */
		private List<Pair<String, String>> failedEvents = null;

		/**
		 * Events of the current NORMAL batch not yet finished: set to the batch size when an
		 * EventTask is built and lowered by freeStack. Example: a batch of 30 blocks new NORMAL
		 * batches until 30 freeStack calls bring it back to 0.
		 */
		private int normalCount = 0;

		/**
		 * Same gate as normalCount, for the FAILED queue.
		 */
		private int failedCount = 0;

		private boolean isExistCid = false;

		/**
		 * Written as the inst value of the start event; initSysEvent sets it to "1" when the store
		 * does not report ACTIVED, otherwise it stays "0".
		 */
		private String isInstall = "0";

		public MzSDKHandler(Context context, Looper theLooper) {
			super(theLooper);
			this.mContext = context;
			// Each Timer runs its tasks on its own thread, so the NORMAL and FAILED polls do not
			// wait for each other.
			this.normalTimer = new Timer();
			if (this.failedTimer == null) {
				this.failedTimer = new Timer();
			}
			// Synchronized wrappers because these lists are read and changed from the handler
			// thread, the timer threads and EventTask threads.
			this.normalEvents = Collections.synchronizedList(new ArrayList<Pair<String, String>>());
			this.failedEvents = Collections.synchronizedList(new ArrayList<Pair<String, String>>());
			mStartLock = new ReentrantLock();
			// handleMessage waits on mStartSignal until startUnlock releases it, which may
			// happen on any thread. Until then, handleMessage blocks on the first message. A
			// second call finds the signal already released, throws
			// IllegalMonitorStateException, and that exception is only logged.
			initSysEvent(); // 发送系统事件
		}

		/**
		 * 构建并上报 JICEAPPSTART 内部事件，inst 标记是否为首次安装，该事件在子线程中直接上报
		 */
		private void initSysEvent() {
			try {
				synchronized (MzSiteCore.this) {
					// The send runs on a new thread, so it neither waits for startUpdates nor
					// occupies the handler thread; the synchronized block covers only creating and
					// starting that thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// 触发一个JICEAPPSTART事件
								SysEvent mEvent = null;
								boolean mState = false;
								// mState records whether the app was already ACTIVED; it decides
								// below whether the ACTIVED state is written after the send.
								if (mStoreManager.getActiveState() == ActiveState.ACTIVED) {
									mEvent = SysEvent.JICEAPPSTART;
									// 表示不是第一次启动
									mState = true;
								} else {
									Logger.d("第一次启动");
									mEvent = SysEvent.JICEAPPSTART;
									isInstall = "1";
								}

								// 间隔一秒 等待 OAID 更新
								try {
									EventSendManger.hasInit = true;
									TimeUnit.SECONDS.sleep(1);
								} catch (Throwable e) {
									Logger.printThrowable(e);
								}

								String encodeEventExpire = StringUtil
										.encodeEventExpire(System
												.currentTimeMillis());
								String buildEventData = null;
								// The shared EventSendManger.jsonObject supplies custom parameters
								// only when it holds exactly four keys; with any other count the
								// start event is built without them.
								if (EventSendManger.jsonObject != null
										&& EventSendManger.jsonObject
												.length() == 4) {
									buildEventData = buildEventData(
											mEvent.toString(),
											EventSendManger.jsonObject
													.toString(), true,
											"0");
								} else {
									buildEventData = buildEventData(
											mEvent.toString(), null,
											true, "0");
								}
								// 重置自定义参数
								EventSendManger.jsonObject = new JSONObject();
								// buildEventData returns an empty string only when it appended
								// nothing, so this exit is taken only in that case.
								if (TextUtils.isEmpty(buildEventData))
									return;
								Pair<String, String> event = new Pair<String, String>(
										buildEventData, encodeEventExpire);

								// 直接进行上传
								boolean performRequest = HttpURLRequest.performRequest(
										HttpConfig.getTrackServerURL(),
										event.first, HttpConfig
												.getSSLSocketFactory(mContext));

								if (!performRequest) // 上报失败，入库缓存
									mEventManager.saveEvent2Store(
											EventState.FAILED, event.first,
											event.second);

								// ACTIVED is written whether or not the send succeeded, so later
								// launches build the start event with inst=0.
								if (!mState) {
									// 更新激活状态
									mStoreManager
											.setActiveState(ActiveState.ACTIVED);
								}
							} catch (Throwable e) {
								Logger.printThrowable(e);
							}
						}
					}).start();
				}
			} catch (Throwable e) {
				Logger.printThrowable(e);
			}
		}

		/**
		 * Both tasks poll every 15000 ms, the NORMAL one starting 1000 ms after this call and the
		 * FAILED one 3000 ms after it.
		 */
		private void startTaskQueue(boolean isStart) {
			try {
				normalTimer.schedule(new TimerTask() {
					public void run() {
						// 1s之后，开始上传event
						handlerTaskQueue(mNormalTask, EventState.NORMAL);
					}
				}, 1000, 15000); // normal 事件上传

				failedTimer.schedule(new TimerTask() {
					public void run() {
						// 3s之后，开始上传event
						handlerTaskQueue(mFailedTask, EventState.FAILED);
					}
				}, 3000, 15000); // failed 事件上传
			} catch (Throwable e) {
				Logger.printThrowable(e);
			}
		}

		/**
		 *
		 * @param task
		 * @param state
		 *            NORMAL为normal事件队列， FAILED为缓存事件队列
		 */
		private void handlerTaskQueue(EventTask task, EventState state) {
			// Locking on the class object serializes calls from both timer threads and the handler
			// thread, so reading a counter and starting a batch, whose constructor sets that
			// counter, happen as one step.
			synchronized (MzSDKHandler.class) {
				// Taken together, this returns whenever the given task exists and has not yet
				// terminated.
				if (task != null
						&& (task.getState() == Thread.State.NEW // task不为null
								|| task.isAlive() || task.getState() != Thread.State.TERMINATED))
					return; // task已经处于new状态上一次循环task未结束则直接return
				if (!HttpURLRequest.isNetWorkEnabled(mContext)) {
					return; // no network connected
				}
				// When getEventSendCondition is true, a tick does nothing unless
				// ManagerUtils.isWifi reports a Wi-Fi connection.
				if (HttpConfig.getEventSendCondition()) {
					if (!ManagerUtils.isWifi(mContext)) {
						return;
					}
				}
                // A queue is skipped while it is empty or its previous batch still has unfinished
                // events, so at most one batch per queue is in flight.
                if (state == EventState.NORMAL) {
                    if (normalEvents.isEmpty()) {
                        return;
                    }

                    // normalCount是 上次剩余数据
                    if (normalCount > 0)
                        return; // 如果还有数据停止循环
                } else {
                    if (failedEvents.isEmpty()) {
                        return; // failedEvents为空，终止发送
                    }
                    if (failedCount > 0)
                        return; // 如果有上一次未结束的事件发送停止循环
                }
                try {
                    List<Pair<String, String>> baseEvent;
                    if (state == EventState.NORMAL) {
                        // The batch is a copy, so the EventTask walks a fixed list while
                        // executeTask and judgeEventHasExpired remove and add entries in the live
                        // list.
                        baseEvent = splitMaxConcurrentEventlist(normalEvents);
                    } else {
                        // 切断 failedEvents 超过30条数据
                        baseEvent = splitMaxConcurrentEventlist(failedEvents);
                    }

                    EventTask eventTask = new EventTask(state, baseEvent);
                    eventTask.start(); // 启动event Task线程
                } catch (Throwable e) {
                    Logger.printThrowable(e);
                }
            }
        }

        /**
         * 取事件集合中最多前30个事件的副本
         *
         * @param eventList
         *            normal事件或缓存事件集合
         * @return
         */
        private List<Pair<String, String>> splitMaxConcurrentEventlist(
                List<Pair<String, String>> eventList) {
            // Example: with 45 events the copy holds indexes 0 to 29 and the other 15 wait for a
            // later tick; with 12 all are copied. A null list or a throw gives null, and the
            // EventTask constructor then throws on size(), which handlerTaskQueue catches and
            // logs.
            List<Pair<String, String>> copyList = null;
            try {
                if (eventList != null) {
                    int Count = 30;// 每次上报item数量
                    if (eventList.size() > Count) {
                        List<Pair<String, String>> subList = eventList.subList(0, Count);
                        copyList = new ArrayList<>(subList);
                    } else {
                        copyList = new ArrayList<>(eventList);
                    }
                }
            } catch (Throwable e) {
                Logger.printThrowable(e);
            }
            return copyList;
        }

		/**
		 * countDown at zero does nothing by itself, so this explicit check is what makes a second
		 * call throw.
		 */
		public void startUnlock() {
			if (mStartSignal.getCount() == 0) {
				throw new IllegalMonitorStateException();
			}
			mStartSignal.countDown();
		}

        @Override
        public void handleMessage(Message msg) {
            // Every message waits for startUnlock, then takes and releases the lock on the handler
            // thread. Messages queued before startUpdates, including custom events from
            // addTackEvent, wait here and then run in queue order. Exceptions from either branch
            // are swallowed without logging.
            try {
                // await returns at once when the count is already zero, so after startUnlock it
                // does not delay messages; on interrupt the flag is restored and the message is
                // processed anyway.
                mStartSignal.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mStartLock.lock();
            try {
                switch (msg.what) {
                    case MESSAGE_DOACTIVITE:
                        initLocalEvent();
                        break;
                    case MESSAGE_CUSTOMEVENT:
                        handlerCustomEvent((Bundle) msg.obj);
                        break;
                }
            } catch (Throwable e) {
            }
            // The catch above takes every Throwable, so this unlock is reached after each message
            // and the lock is never left held.
            mStartLock.unlock();
        }

        /**
         * <p>
         * 构建自定义事件数据格式
         * </p>
         *
         * @param mBundle
         */
        private void handlerCustomEvent(Bundle mBundle) {
            // "eventlabel" is parsed as JSON first thing in buildEventData; invalid JSON makes it
            // return an empty string, so nothing is stored for that event.
            try {
                String builder = buildEventData(mBundle.getString("t", ""),
                        mBundle.getString("eventlabel", ""), false,
                        mBundle.getString("eventtype", ""));
                // The expiry text comes from the current time; the failed-queue code later reads
                // its first three #-separated parts.
                String time = StringUtil.encodeEventExpire(System
                        .currentTimeMillis());

                if (!TextUtils.isEmpty(builder)) {
                    // 入库缓存事件 key为事件数据 value为该事件过期时间
                    mEventManager.saveEvent2Store(EventState.NORMAL, builder,
                            time);
                    // The same pair goes to the store and to normalEvents; executeTask later
                    // removes it by Pair equality, which compares both strings.
                    normalEvents.add(new Pair<String, String>(builder, time)); // key为事件数据，value为该事件过期时间
                }
                // Tries a batch at once instead of waiting for the next timer tick; the usual
                // network, Wi-Fi and counter gates still apply.
                handlerTaskQueue(mNormalTask, EventState.NORMAL);
            } catch (Throwable e) {
            }
        }

        /**
         * <p>
         * 启动的时候从缓存中捞出事件集合
         * </p>
         *
         */
        private void initLocalEvent() {
            // Custom events handled before this message are already in both the store and
            // normalEvents, which is why the normal entries are checked with contains; failed
            // entries are appended with no such check.
            try {
                // 从持久化中取出 normal event
                Map<String, String> mapNormal = mEventManager
                        .getAllEvents(EventState.NORMAL);
                if (mapNormal != null) {
                    Set<Entry<String, String>> ses = mapNormal.entrySet();
                    for (Map.Entry<String, String> me : ses) {
                        String builderData = me.getKey();
                        String encodeExpire = me.getValue();
                        Pair<String, String> stored = new Pair<String, String>(builderData,
                                encodeExpire);
                        if (!normalEvents.contains(stored))
                            normalEvents.add(stored);
                    }
                }

                // 从持久化中取出 failed event
                Map<String, String> mapFailed = mEventManager
                        .getAllEvents(EventState.FAILED);
                if (mapFailed != null) {
                    Set<Entry<String, String>> ses = mapFailed.entrySet();
                    for (Map.Entry<String, String> me : ses) {
                        String builderData = me.getKey();
                        String encodeExpire = me.getValue();
                        failedEvents.add(new Pair<String, String>(builderData,
                                encodeExpire));
                    }
                }
            } catch (Throwable e) {
                // Logging instead of returning means startTaskQueue below still runs when reading
                // the store fails.
                Logger.printThrowable(e);
            }
            // 开启定时任务
            startTaskQueue(true);
        }

        /**
         * <p>
         * 拼接事件
         * </p>
         *
         * @param eventName
         *            事件名
         * @param mBundle
         *            JSON格式的自定义参数
         * @param isSysEvent
         *            是否为sdk内置事件
         * @param eventtype
         *            事件类型
         * @return
         */
        private String buildEventData(String eventName, String mBundle,
                boolean isSysEvent, String eventtype) {
            // StringBuffer队列 保证拼接时的线程安全性
            StringBuffer buffer = new StringBuffer();
            // Appends key=value pairs joined by &, each value passed through
            // StringUtil.encodingUTF8. A throw is logged and the pairs appended so far are
            // returned. Example: token "k1", name "event", type "4" with {"ec":"shop"} gives
            // tid=k1&t=event&lt=3&ni=0&sr=... up to net, then ec=shop, then z and sdkv.
            try {
                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(mBundle)) {
                    // 自定义参数非空处理
                    jsonObject = new JSONObject(mBundle);
                }

                String channelId = HttpConfig.getChannelId();
                // With an empty token the string starts with "&t=", because every later pair is
                // written with a leading &.
                if (!TextUtils.isEmpty(mToken)) {
                    buffer.append("tid");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(mToken));
                }

                // A custom event named "init" gets inst=0, so only the system start event can
                // carry the first-install value taken from isInstall.
                if ("init".equals(eventName) && !isSysEvent) {
                    // 与内置事件同名的自定义事件
                    buffer.append("&");
                    buffer.append("t");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(eventName));

                    buffer.append("&");
                    buffer.append("inst");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8("0"));
                } else {
                    buffer.append("&");
                    buffer.append("t");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(eventName));
                }

                if (isSysEvent) {
                    if (eventName.equals(SysEvent.JICEAPPSTART.toString())) {
                        // 系统事件
                        buffer.append("&");
                        buffer.append("inst");
                        buffer.append("=");
                        buffer.append(StringUtil.encodingUTF8(isInstall));
                    }
                }

                buffer.append("&");
                buffer.append("lt");
                buffer.append("=");
                buffer.append(StringUtil.encodingUTF8("3"));

                // dt 页面标题--来自自定义参数
                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                    String dt = jsonObject.optString("dt");
                    if (!TextUtils.isEmpty(dt)) {
                        buffer.append("&");
                        buffer.append("dt");
                        buffer.append("=");
                        buffer.append(StringUtil.encodingUTF8(dt));
                    }
                }

                // ni is 0 only for the names "pageview" and "event"; every other name, including
                // "init", gets 1.
                if ("pageview".equals(eventName) || "event".equals(eventName)) { // 自定义事件
                    buffer.append("&");
                    buffer.append("ni");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8("0"));
                } else {
                    buffer.append("&");
                    buffer.append("ni");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8("1"));
                }

                // sr
                buffer.append("&");
                buffer.append("sr");
                buffer.append("=");
                buffer.append(StringUtil.encodingUTF8(DeviceInfoUtil
                        .getScreenPixels(mContext)));

                // ul
                buffer.append("&");
                buffer.append("ul");
                buffer.append("=");
                buffer.append(StringUtil.encodingUTF8(DeviceInfoUtil
                        .getLocale() + ""));

                String imei = DeviceInfoUtil.getImei(mContext);

                if (!TextUtils.isEmpty(imei)) {
                    // IMEI is left out only when remote config exists and marks it not required;
                    // with no remote config it is sent.
                    if (SDKUtil.imei_argument != null
                            && !SDKUtil.imei_argument.isRequired) {
                        Logger.d("远程配置：IMEI是否上传:"
                                + SDKUtil.imei_argument.isRequired);
                    } else {
                        buffer.append("&");
                        buffer.append("imei");
                        buffer.append("=");
                        buffer.append(StringUtil.encodingUTF8(imei));

                    }
                }

                try {
                    String adid = DeviceInfoUtil.getAdid(mContext);

                    if (!TextUtils.isEmpty(adid)) {
                        // ADID and OAID follow the same rule as IMEI; each has its own try, so a
                        // failure drops only that pair instead of ending the whole string.
                        if (SDKUtil.adid_argument == null
                                || SDKUtil.adid_argument.isRequired) {
                            buffer.append("&");
                            buffer.append("adid");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(adid));

                        }
                    }
                } catch (Throwable e) {
                    Logger.d("ADID拼接数据异常:" + e.getMessage());
                }

                try {
                    String oaid = DeviceInfoUtil.getOaid(mContext);
                    if (!TextUtils.isEmpty(oaid)) {
                        if (SDKUtil.oaid_argument == null
                                || SDKUtil.oaid_argument.isRequired) {
                            buffer.append("&");
                            buffer.append("oaid");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(oaid));
                        }
                    }
                } catch (Throwable e) {
                    Logger.d("OAID拼接数据异常:" + e.getMessage());
                }

                String cid = CidManager.generateCid(mContext);
                if (!TextUtils.isEmpty(cid)) {
                    buffer.append("&");
                    buffer.append("cid");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(cid));
                }

                // pkid
                if (!TextUtils.isEmpty(channelId)) {
                    buffer.append("&");
                    buffer.append("pkid");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(channelId));
                }

                String brand = DeviceInfoUtil.getFactoryBrandName();
                if (!TextUtils.isEmpty(brand)) {
                    buffer.append("&");
                    buffer.append("brand");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(brand));
                }

                String mdm = DeviceInfoUtil.getDevice();
                if (!TextUtils.isEmpty(mdm)) {
                    buffer.append("&");
                    buffer.append("mdm");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(mdm));
                }

                String appv = DeviceInfoUtil.getAppVersion(mContext);
                if (!TextUtils.isEmpty(appv)) {
                    buffer.append("&");
                    buffer.append("appv");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(appv));
                }

                String os = "android";
                if (!TextUtils.isEmpty(os)) {
                    buffer.append("&");
                    buffer.append("os");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(os));
                }

                String osv = DeviceInfoUtil.getOSVersion();
                if (!TextUtils.isEmpty(osv)) {
                    buffer.append("&");
                    buffer.append("osv");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(osv));
                }

                String net = DeviceInfoUtil.getCurrentNetType(mContext);
                if (!TextUtils.isEmpty(net)) {
                    buffer.append("&");
                    buffer.append("net");
                    buffer.append("=");
                    buffer.append(StringUtil.encodingUTF8(net));
                }

                // 按事件类型拼接自定义参数
                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                    if ("4".equals(eventtype)) {
                        // 事件类型4带 ec ea el ev
                        String ec = jsonObject.optString("ec");
                        if (!TextUtils.isEmpty(ec)) {
                            buffer.append("&");
                            buffer.append("ec");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(ec));
                        }

                        String ea = jsonObject.optString("ea");
                        if (!TextUtils.isEmpty(ea)) {
                            buffer.append("&");
                            buffer.append("ea");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(ea));
                        }

                        String el = jsonObject.optString("el");
                        if (!TextUtils.isEmpty(el)) {
                            buffer.append("&");
                            buffer.append("el");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(el));
                        }

                        String ev = jsonObject.optString("ev");
                        if (!TextUtils.isEmpty(ev)) {
                            buffer.append("&");
                            buffer.append("ev");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(ev));
                        }
                    }

                    // 带 caid 及 cd cm cal cav
                    if ("5".equals(eventtype) || "4".equals(eventtype)
                            || "3".equals(eventtype) || "6".equals(eventtype)) {
                        // caid
                        String caid = jsonObject.optString("caid");
                        if (!TextUtils.isEmpty(caid)) {
                            buffer.append("&");
                            buffer.append("caid");
                            buffer.append("=");
                            buffer.append(StringUtil.encodingUTF8(caid));
                        }

                        // cd
                        for (int i = 1; i < 26; i++) {
                            String cdi = "cd" + i;
                            String cditem = jsonObject.optString(cdi);
                            if (cditem != null && cditem.length() > 0) {
                                buffer.append("&");
                                buffer.append(cdi);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(cditem));
                            }
                        }

                        // cm
                        for (int i = 1; i < 26; i++) {
                            String cmi = "cm" + i;
                            String cmitem = jsonObject.optString(cmi);
                            if (cmitem != null && cmitem.length() > 0) {
                                buffer.append("&");
                                buffer.append(cmi);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(cmitem));
                            }
                        }

                        // cal
                        for (int i = 1; i < 21; i++) {
                            String cali = "cal" + i;
                            String calitem = jsonObject.optString(cali);
                            if (calitem != null && calitem.length() > 0) {
                                buffer.append("&");
                                buffer.append(cali);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(calitem));
                            }
                        }

                        // cav
                        for (int i = 1; i < 21; i++) {
                            String cavi = "cav" + i;
                            String cavitem = jsonObject.optString(cavi);

                            if (cavitem != null && cavitem.length() > 0) {
                                buffer.append("&");
                                buffer.append(cavi);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(cavitem));
                            }
                        }
                    }
                }

                // mzc, mzs, sc and dpl are copied for any event type when present, in the JSON
                // object's key order, even when their value is empty.
                if (jsonObject != null) {
                    try {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String tmpkey = iterator.next();
                            if (StringUtil.isTheSame("mzc", tmpkey)
                                    || StringUtil.isTheSame("mzs", tmpkey)
                                    || StringUtil.isTheSame("sc", tmpkey)
                                    || StringUtil.isTheSame("dpl", tmpkey)) {
                                String value = jsonObject.optString(tmpkey);
                                buffer.append("&");
                                buffer.append(tmpkey);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(value));
                            }
                        }
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }

                // Callers pass "0" or a bundle value defaulting to empty, so eventtype is non-null
                // here; type "6" also copies each listed error and device field present in the
                // JSON.
                if (eventtype.equals("6")) {
                    // 异常事件字段
                    if (jsonObject != null) {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String tmpkey = iterator.next();
                            if (StringUtil.isTheSame("errortype", tmpkey)
                                    || StringUtil.isTheSame("customerror", tmpkey)
                                    || StringUtil.isTheSame("errorname", tmpkey)
                                    || StringUtil.isTheSame("reason", tmpkey)
                                    || StringUtil.isTheSame("processmsg", tmpkey)
                                    || StringUtil.isTheSame("threadmsg", tmpkey)
                                    || StringUtil.isTheSame("errormsg", tmpkey)
                                    || StringUtil.isTheSame("ets", tmpkey)
                                    || StringUtil.isTheSame("escene", tmpkey)
                                    || StringUtil.isTheSame("cpu", tmpkey)
                                    || StringUtil.isTheSame("avldisk", tmpkey)
                                    || StringUtil.isTheSame("avlram", tmpkey)
                                    || StringUtil.isTheSame("battery", tmpkey)
                                    || StringUtil.isTheSame("build", tmpkey)
                                    || StringUtil.isTheSame("bundleid", tmpkey)
                                    || StringUtil.isTheSame("avlrom", tmpkey)) {
                                String value = jsonObject.optString(tmpkey);
                                buffer.append("&");
                                buffer.append(tmpkey);
                                buffer.append("=");
                                buffer.append(StringUtil.encodingUTF8(value));
                            }
                        }
                    }

                }
                // z
                long z = System.currentTimeMillis();
                buffer.append("&");
                buffer.append("z");
                buffer.append("=");
                buffer.append(StringUtil.encodingUTF8(z + ""));

                buffer.append("&");
                buffer.append("sdkv");
                buffer.append("=");
                buffer.append(StringUtil.encodingUTF8("2.3.0"));

            } catch (Throwable e) {
                Logger.printThrowable(e);
            }
            return buffer.toString();
        }

        /**
         * 事件发送线程
         */
        private class EventTask extends Thread {
            /**
             * Uploads one batch on its own thread; its constructor sets the matching counter to
             * the batch size, so it is created inside handlerTaskQueue's class lock for the gate
             * to hold.
             */
            private final EventState mEventState;
            private final List<Pair<String, String>> eventList;
            private boolean isInterupted = false;
            /**
             * Per-task lock held for the whole loop in run and again in executeTask; both run on
             * this thread, so the second acquisition is re-entrant.
             */
            private Object syncObjcet = null;

            public EventTask(EventState mEventState,
                             List<Pair<String, String>> netEvents) {
                this.mEventState = mEventState;
                this.eventList = netEvents; // 把netEvents赋值给eventList

                int size = netEvents.size(); // size为正常大小
                if (mEventState == EventState.NORMAL) {
                    // 用来判断 是否正在进行任务队列
                    normalCount = size; // 赋值给normalCount
                } else {
                    failedCount = size; // 赋值给failedCount
                }
                isInterupted = false;
                syncObjcet = new Object();
            }

            /**
             * Any call to isInterrupted on this thread sets the stop flag, empties the batch copy
             * and zeroes both counters, which reopens both queues to new batches.
             */
            @Override
            public boolean isInterrupted() {
                isInterupted = true;
                eventList.clear();
                resetStack();
                return super.isInterrupted();
            }

            @Override
            public void run() { // 开启event Task线程
                try {
                    synchronized (syncObjcet) {
                        // Size is re-read on every pass, so clearing eventList also ends the loop.
                        for (int i = 0; i < eventList.size(); i++) {
                            Pair<String, String> pair = eventList.get(i);
                            if (isInterupted) {
                                // 终止循环
                                resetStack(); // 归0队列
                                return;
                            }
                            // NORMAL events are sent directly; FAILED events first pass the age
                            // and retry checks, which may drop or pause them. Each event ends in
                            // one freeStack call, either directly or inside executeTask.
                            if (mEventState == EventState.NORMAL) { // 当前eventState实例
                                // 如果是正常事件立即执行事件发送
                                executeTask(pair);
                            } else {
                                // 判断事件是否过期，过期须删除
                                judgeEventHasExpired(pair);
                            }
                        }
                    }
                } catch (Throwable e) {

                    Logger.printThrowable(e);

                }
            }

            /**
             * When the counter of this task's queue reaches 0, handlerTaskQueue may start that
             * queue's next batch.
             */
            private void freeStack() {
                if (mEventState == EventState.NORMAL) {
                    normalCount--;
                } else {
                    failedCount--;
                }
            }

            /**
             * Zeroes both counters, not only this task's, so after an interruption either queue
             * may start a new batch.
             */
            private void resetStack() {
                normalCount = 0;
                failedCount = 0;
            }

            /**
             * <p>
             * 判断是否过期
             * </p>
             *
             * @param pair
             */
            private void judgeEventHasExpired(Pair<String, String> pair) {
                // The expiry text is split on # into start time, pause-until time and retry count.
                // Example: "1000#2000#3" gives mgz 1000, zs 2000 and a retry count of 3.
                try {
                    long mgz = 0;
                    long zs = 0;
                    int retemptCount = 0;
                    String[] expires = pair.second.split("#");
                    // An event with empty data or fewer than three expiry parts is replaced: with
                    // empty data the new body is a JSON object holding only errormsg, otherwise
                    // pair.first is parsed as JSON. The new pair gets a fresh expiry and goes
                    // through the checks below.
                    if (TextUtils.isEmpty(pair.first) || expires == null
                            || expires.length < 3) {
                        // 当缓存事件不满足格式时，就给一个固定的提示
                        try {
                            JSONObject jsonObject;
                            if (TextUtils.isEmpty(pair.first)) {
                                jsonObject = new JSONObject();
                                jsonObject.put("errormsg",
                                        "judgeEventHasExpired event legal format:"
                                                + pair.first);
                            } else {
                                jsonObject = new JSONObject(pair.first);

                                jsonObject.put("errormsg",
                                        "judgeEventHasExpired expire legal format:"
                                                + pair.second);
                            }
                            mEventManager.deleteEvent(EventState.FAILED,
                                    pair.first); // 根据pair删除failedEvents
                            // The old pair leaves the store and list before the rebuilt one is
                            // added, so the event is not held twice.
                            failedEvents.remove(pair);
                            // 构建新的缓存事件
                            String encodeEvent = StringUtil
                                    .encodeEventExpire(System.currentTimeMillis()); // 编码
                            pair = new Pair<String, String>(
                                    jsonObject.toString(), encodeEvent);
                            mEventManager.saveEvent2Store(EventState.FAILED,
                                    jsonObject.toString(), encodeEvent); // 更新数据库
                            failedEvents.add(pair);

                            expires = encodeEvent.split("#");
                        } catch (Throwable e) {
                            // 删除原先的事件
                            Logger.printThrowable(e);
                            failedEvents.remove(pair);
                            mEventManager.deleteEvent(EventState.FAILED,
                                    pair.first); // 删除数据库原先的事件
                            freeStack();
                            return;
                        }
                    }

                    mgz = Long.valueOf(expires[0]);
                    zs = Long.valueOf(expires[1]);
                    retemptCount = Integer.valueOf(expires[2]);

                    // 如果超过详细配置时长，就删除
                    long currentTimeMillis = System.currentTimeMillis(); // 获得当前时间的毫秒数

                    // Default age limit is seven days, 604,800,000 ms after mgz; a remote maxday
                    // replaces it, e.g. "3" gives mgz + 259,200,000. The 24L makes that product
                    // long so large day counts do not wrap, and a non-numeric maxday is logged
                    // with the seven-day limit kept.
                    long weekLater = mgz + 7 * 24 * 60 * 60 * 1000; // 表示一周后

                    if( SDKUtil.maxday_argument != null ){
                        try{
                            int maxday = Integer.parseInt(SDKUtil.maxday_argument.value);
                            weekLater = mgz + maxday * 24L * 60 * 60 * 1000;
                        }catch(Throwable e){
                            Logger.printThrowable(e);
                        }

                    }

                    // Expired events leave the list and the store of this task's state, which is
                    // FAILED on this path.
                    if (weekLater <= currentTimeMillis) {
                        // 已经过期
                        // 并且删除
                        failedEvents.remove(pair);
                        mEventManager.deleteEvent(mEventState, pair.first);
                        freeStack();
                        return;
                    }

                    // At ten or more failures the event is held until zs: before then it only
                    // leaves failedEvents and stays in the store, so initLocalEvent can load it
                    // again. After zs it is rewritten as mgz#<today 23:59:59>#1 and sent at once.
                    if (retemptCount >= 10) {
                        // 重试达到10次的事件，在记录的时间之前不再重试，之后重置次数再发送
                        if (currentTimeMillis <= zs) {
                            failedEvents.remove(pair);
                            freeStack();
                            return;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH), 23,
                                    59, 59);
                            // set() leaves MILLISECOND untouched, so this is 23:59:59 today plus
                            // the current millisecond of the second.
                            long zhouqier = calendar.getTimeInMillis();// 当天23:59:59的毫秒数
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(String.valueOf(mgz));
                            buffer.append("#");
                            buffer.append(String.valueOf(zhouqier));
                            buffer.append("#");
                            buffer.append("1");
                            mEventManager.saveEvent2Store(mEventState,
                                    pair.first, buffer.toString());// 更新event
                            // Pair equality includes the expiry text, so the old pair is swapped
                            // for newPair to keep later removals matching what is in the list.
                            failedEvents.remove(pair); // 原先的从集合中删除
                            Pair<String, String> newPair = new Pair<String, String>(
                                    pair.first, buffer.toString());
                            failedEvents.add(newPair); // 新的事件添加到集合中
                            executeTask(newPair);
                        }
                    } else {
                        executeTask(pair);
                    }

                } catch (Throwable e) {
                    freeStack();
                    Logger.printThrowable(e);
                }
            }

            /**
             * Sends one event and updates store and lists by the result; freeStack runs after the
             * try, so the counter drops once per call even when the upload throws.
             */
            private synchronized void executeTask(Pair<String, String> pair) {
                try {
                    synchronized (syncObjcet) {
                        // 上传事件
                        if (HttpURLRequest.performRequest(
                                HttpConfig.getTrackServerURL(), pair.first,
                                HttpConfig.getSSLSocketFactory(mContext))) {
                            // 发送成功，则删除该内存数据和数据库数据
                            mEventManager.deleteEvent(mEventState, pair.first); // 删除掉数据库里对应的一条事件
                            // On success the event leaves the store of this task's state and the
                            // matching in-memory list.
                            if (mEventState == EventState.NORMAL) {
                                normalEvents.remove(pair); // 把成功的事件
                            } else { // pair从集合里删除
                                failedEvents.remove(pair);
                            }
                        } else {
                            // A failed NORMAL event keeps its original expiry text and moves from
                            // the NORMAL store and list to the FAILED ones.
                            if (mEventState == EventState.NORMAL) { // 上传普通事件失败
                                // 将普通事件从normal库删除，并存入缓存库和缓存集合
                                mEventManager.deleteEvent(EventState.NORMAL,
                                        pair.first); // 删除normalEvents对应pair
                                // 并存入缓存数据库
                                mEventManager.saveEvent2Store(
                                        EventState.FAILED, pair.first,
                                        pair.second);
                                normalEvents.remove(pair);
                                failedEvents.add(pair);
                            } else { // 缓存事件
                                // 更新重试次数
                                String[] expires = pair.second.split("#"); // 把pair这个事件的过期时间记录和重试次数记录存入数组

                                // Expiry text with fewer than three parts only leaves the list;
                                // the store entry is not touched here.
                                if (expires == null || expires.length <= 2) {
                                    failedEvents.remove(pair);
                                } else {
                                    // The retry count rises by one and, up to 10, the new text is
                                    // stored and replaces the pair; example "t#z#9" becomes
                                    // "t#z#10". A count that would pass 10 only removes the pair
                                    // from the list.
                                    int sizeInt = Integer.valueOf(expires[2]) + 1;
                                    if (sizeInt <= 10) { // 如果已经重试超过十次，则下次不再重试

                                        failedEvents.remove(pair); // 待删除对象
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(expires[0]);
                                        buffer.append("#");
                                        buffer.append(expires[1]);
                                        buffer.append("#");
                                        buffer.append(String.valueOf(sizeInt));
                                        mEventManager.saveEvent2Store(mEventState,
                                                pair.first, buffer.toString());
                                        Pair<String, String> newPair = new Pair<String, String>(
                                                pair.first, buffer.toString());
                                        failedEvents.add(newPair);
                                    } else {
                                        // 只重试10次
                                        failedEvents.remove(pair);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.e("upload Throwable:" + e.getMessage());
                }
                freeStack();
            }
        }
    }
}
