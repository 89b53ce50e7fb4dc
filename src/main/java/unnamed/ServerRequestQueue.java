/*
 * Queues server requests and serves them one at a time, oldest first, on a worker thread the
 * constructor starts. Each enqueue method packs its arguments into a "|"-separated string, appends
 * to four parallel Vectors under the object's lock and notifies the worker. run takes the head
 * entry under that lock, makes the network call outside it, splits the payload apart again and
 * reports through the request's ServerCallback. After stop, results get no callback, except that
 * registration still reports a failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class ServerRequestQueue implements Runnable {
	/**
	 * run picks a branch with ==, by object identity, so only these exact Integer instances match;
	 * an equal new Integer would match no branch and be dropped without a callback.
	 */
	private static final Integer CMD_FETCH_SCORES = new Integer(-1);
	private static final Integer CMD_FETCH_NICKNAME = new Integer(-2);
	private static final Integer CMD_STORE_NICKNAME = new Integer(-3);
	private static final Integer CMD_RATE_GAME = new Integer(-4);
	private static final Integer CMD_GET_RECOMMENDATIONS = new Integer(-5);
	private static final Integer CMD_REGISTER = new Integer(-6);
	private static final Integer CMD_USER_STATS = new Integer(-7);
	private static final Integer CMD_SUBMIT_RECORD = new Integer(-8);
	/**
	 * Index i of all four Vectors belongs to one request, so each enqueue appends to all four and
	 * the worker removes index 0 from all four together under the lock.
	 */
	private Vector commandTypes;
	private Vector callbacks;
	private Vector payloads;
	private Vector requestIds;
	/**
	 * Volatile so the worker sees stop() when it checks outside the lock, such as after a network
	 * call returns.
	 */
	private volatile boolean stopped = false;
	private static int requestCounter = 0;

	public ServerRequestQueue(MIDlet midlet, String gameId) {
		commandTypes = new Vector();
		callbacks = new Vector();
		payloads = new Vector();
		requestIds = new Vector();

		UnityAnalyticsClient.init(midlet, gameId);

		Thread thread = new Thread(this);
		thread.start();
	}

	public final synchronized int enqueueSubmitRecord(int score, String nickname, String playerId, ServerCallback callback) {
		commandTypes.addElement(CMD_SUBMIT_RECORD);
		callbacks.addElement(callback);

		if (nickname == null) {
			nickname = "";
		}

		// For example score 120, nickname "A|B" and id "p1" give "120|A|B|p1", which run splits at
		// the first and the last separator; a null nickname is sent as empty.
		String payload = String.valueOf(score) + "|" + nickname;

		// the id goes after the last separator, so a nickname may hold one; no id is sent as "" either way
		payload = payload + "|" + (playerId != null ? playerId : "");

		payloads.addElement(payload);
		// The counter is read again under the same lock, so the value returned is the id just
		// queued.
		requestIds.addElement(new Integer(++requestCounter));
		notify();

		return requestCounter;
	}

	public final synchronized int enqueueFetchScores(String playerId, int pageSize, ServerCallback callback) {
		commandTypes.addElement(CMD_FETCH_SCORES);
		callbacks.addElement(callback);

		if (playerId == null) {
			playerId = "";
		}

		// For example id "p1" and page size 20 give "p1|20"; run splits at the first separator and
		// parses the rest as the page size.
		payloads.addElement(playerId + "|" + String.valueOf(pageSize));
		requestIds.addElement(new Integer(++requestCounter));
		notify();

		return requestCounter;
	}

	public final synchronized int enqueueFetchNickname(ServerCallback callback) {
		commandTypes.addElement(CMD_FETCH_NICKNAME);
		callbacks.addElement(callback);
		payloads.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();

		return requestCounter;
	}

	public final synchronized int enqueueRegister(String username, String password, ServerCallback callback) {
		commandTypes.addElement(CMD_REGISTER);
		callbacks.addElement(callback);

		String payload = username;

		// With no password the payload is the bare username; run splits at the last "|" only when
		// it lies past position 0, so "ann|pw" gives user "ann" and password "pw".
		if (password != null) {
			payload = payload + "|" + password;
		}

		payloads.addElement(payload);
		requestIds.addElement(new Integer(++requestCounter));
		notify();

		return requestCounter;
	}

	/**
	 * Returns no id, unlike the submit and fetch methods, though it still takes one from the
	 * counter.
	 */
	public final synchronized void enqueueRateGame(int rating, String comment, ServerCallback callback) {
		commandTypes.addElement(CMD_RATE_GAME);
		callbacks.addElement(callback);

		String payload = Integer.toString(rating);

		if (comment != null) {
			payload = payload + "|" + comment;
		}

		payloads.addElement(payload);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final synchronized void enqueueRecommendations(ServerCallback callback) {
		commandTypes.addElement(CMD_GET_RECOMMENDATIONS);
		callbacks.addElement(callback);
		payloads.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final void stop() {
		stopped = true;

		// The flag is set before notify, and notify runs under the lock, so a worker waiting in
		// run wakes, sees stopped and returns.
		synchronized (this) {
			notify();
		}
	}

	public final void run() {
		while (!stopped) {
			// Any Throwable from a request, such as a parse error or an exception thrown by a
			// callback, lands in the empty catch at the loop's end, so that request gets no
			// further callback and the worker moves on.
			try {
				Integer cmd;
				ServerCallback callback;
				String payload;
				int requestId;

				// Only the dequeue holds the lock; the network calls below run without it, so
				// enqueue callers are not blocked while a request is in flight.
				synchronized (this) {
					if (commandTypes.size() == 0) {
						try {
							// wait releases the lock until an enqueue or stop notifies; the loop
							// then re-checks the queue rather than assuming an entry arrived.
							wait();
						} catch (InterruptedException ex) {
						}

						if (stopped) {
							return;
						}
						continue;
					}

					cmd = (Integer) commandTypes.elementAt(0);
					callback = (ServerCallback) callbacks.elementAt(0);
					payload = (String) payloads.elementAt(0);
					requestId = ((Integer) requestIds.elementAt(0)).intValue();
					commandTypes.removeElementAt(0);
					callbacks.removeElementAt(0);
					payloads.removeElementAt(0);
					requestIds.removeElementAt(0);
				}

				if (cmd == CMD_FETCH_SCORES) {
					int splitIndex = payload.indexOf("|");
					String playerId = payload.substring(0, splitIndex);
					int pageSize = Integer.parseInt(payload.substring(splitIndex + 1));
					DataInputStream response = ScoreClient.fetchHighScores(pageSize, 10, playerId);
					LevelIndex index;
					// A null response or a negative result from readFrom falls through to
					// onScoresFailed; the continue after success skips it.
					if (response != null) {
						index = new LevelIndex();

						if (index.readFrom(response) > -1 && !stopped) {
							callback.onScoresLoaded(index);
							continue;
						}
					}

					if (!stopped) {
						callback.onScoresFailed();
					}

				} else if (cmd == CMD_FETCH_NICKNAME) {
					StringBuffer nickname = new StringBuffer();
					int result = ScoreClient.lookupUserProp("nickname", nickname);

					if (!stopped) {
						// Only a positive result counts as success; zero or a negative code is
						// passed to onNicknameFailed as is.
						if (result > 0) {
							callback.onNicknameLoaded(nickname.toString());
						} else {
							callback.onNicknameFailed(result);
						}
					}

				} else if (cmd == CMD_STORE_NICKNAME) {
					ScoreClient.setUserProp("nickname", payload);

				} else if (cmd == CMD_GET_RECOMMENDATIONS) {
					Vector recommendations = fetchRecommendations();
					if (!stopped) {
						if (recommendations != null) {
							callback.onRecommendations(recommendations);
						} else {
							callback.onRecommendationsFailed();
						}
					}

				} else if (cmd == CMD_USER_STATS) {
					Hashtable stats = fetchUserStats(payload);

					if (!stopped && stats != null && stats.size() != 0) {
						if (!payload.equals("") && payload != null) {
							// The fetched stats are not used any further
							if (payload.equals("GLOBAL_VIEW")) {
							}
						}
					}

				} else if (cmd == CMD_SUBMIT_RECORD) {
					StringBuffer response = new StringBuffer();
					String nickname;
					int firstSep = payload.indexOf("|");
					int secondSep = payload.lastIndexOf("|");
					// For "120|Bob|p1": firstSep 3, secondSep 7, score 120, nickname "Bob", id
					// "p1". With a single separator, as in "120|Bob", there is no id part and null
					// is passed.
					int score = Integer.parseInt(payload.substring(0, firstSep));

					if (secondSep > firstSep) {
						nickname = payload.substring(firstSep + 1, secondSep);
						payload = payload.substring(secondSep + 1);
					} else {
						nickname = payload.substring(firstSep + 1);
						payload = null;
					}

					int result = ScoreClient.submitScore(score, nickname, payload, response);
					if (!stopped) {
						// Here zero counts as success, whereas the nickname, register and rate
						// branches need a result above zero.
						if (result >= 0) {
							callback.onSubmitted(response.toString());
						} else {
							callback.onSubmitFailed();
						}
					}

				} else if (cmd == CMD_REGISTER) {
					String password;
					int sepIndex = payload.lastIndexOf('|');
					String username = payload;

					if (sepIndex > 0) {
						username = payload.substring(0, sepIndex);
						password = payload.substring(sepIndex + 1);
					} else {
						password = null;
					}

					StringBuffer result = new StringBuffer();
					int resultCode = ScoreClient.registerUser(username, password, result);

					if (!stopped) {
						String message = result.toString();

						if (resultCode > 0) {
							callback.onRegistered(username, message);
						} else {
							callback.onRegisterFailed(message, resultCode);
						}

					} else {
						// Registration is the one request that still reports after stop, with a
						// fixed message and the code the call returned.
						callback.onRegisterFailed("General network error. Please try to register again later.", resultCode);
					}

				} else if (cmd == CMD_RATE_GAME) {
					int rating;
					int rateOffset = payload.indexOf("|");
					String comment = null;

					if (rateOffset != -1) {
						rating = Integer.parseInt(payload.substring(0, rateOffset));
						comment = payload.substring(rateOffset + 1);
					} else {
						rating = Integer.parseInt(payload);
					}

					int result = ScoreClient.rateGame(rating, comment);

					if (!stopped) {
						if (result > 0) {
							callback.onGameRated(rating);
						} else {
							callback.onRateFailed();
						}
					}
				}
			} catch (Throwable ex) {
			}
		}
	}

	/**
	 * Posts the stats request name and a username, then reads a result code; only a positive code
	 * is followed by a count and that many key and value strings. Returns null on any exception or
	 * a code of zero or below, and an empty table for a count of zero.
	 */
	private static Hashtable fetchUserStats(String username) {
		Hashtable statsTable = null;
		HttpConnection httpConn = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		try {
			httpConn = UnityAnalyticsClient.openConnection();

			out = UnityAnalyticsClient.openPostStream(httpConn, 1);
			out.writeUTF("M7GetUserStats");
			out.writeUTF(username);

			in = UnityAnalyticsClient.readResponse(httpConn);
			int resultCode = in.readInt();
			if (resultCode > 0) {
				int size = in.readInt();
				if (size >= 0) {
					statsTable = new Hashtable();

					for (int i = 0; i < size; i++) {
						String key = in.readUTF();
						String value = in.readUTF();
						statsTable.put(key, value);
					}
				}
			}
		} catch (Exception ex) {
			statsTable = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}

			if (httpConn != null) {
				try {
					httpConn.close();
				} catch (IOException ex) {
				}
			}
		}

		return statsTable;
	}

	/**
	 * Same exchange as fetchUserStats without a username: a positive code is followed by a count
	 * and that many strings, kept in order. Null means failure; an empty Vector means a count of
	 * zero.
	 */
	private static Vector fetchRecommendations() {
		Vector recommendations = null;
		HttpConnection httpConn = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		try {
			httpConn = UnityAnalyticsClient.openConnection();

			out = UnityAnalyticsClient.openPostStream(httpConn, 1);
			out.writeUTF("M7RecommendGame");

			// Receive response
			in = UnityAnalyticsClient.readResponse(httpConn);
			int resultCode = in.readInt();
			if (resultCode > 0) {
				int vecSize = in.readInt();
				if (vecSize >= 0) {
					recommendations = new Vector();

					for (int i = 0; i < vecSize; i++) {
						recommendations.addElement(in.readUTF());
					}
				}
			}

		} catch (Exception ex) {
			recommendations = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}

			if (httpConn != null) {
				try {
					httpConn.close();
				} catch (IOException ex) {
				}
			}
		}

		return recommendations;
	}
}
