/*
 * Sends score and account requests to the game server over HTTP. Each method opens a connection,
 * posts a command name and its arguments, reads an int status and sometimes a UTF message, then
 * closes everything through closeQuietly. Every exception is caught, so callers see only the
 * returned code: -1 from submitScore and 0 from the others when nothing was read. fetchHighScores
 * differs by returning the open response stream for the caller to read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class ScoreClient extends UnityAnalyticsClient
{
  public static int submitScore(int score, String playerName, String playerID, StringBuffer buffer)
  {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    // The code keeps the server's status if only the later readUTF fails, so a failed message read
    // can still return a valid code.
    int code = -1;
    try {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);
      out.writeUTF("addHighScore");

      out.writeInt(score);
      // Null names are sent as empty strings, so the request always contains both fields.
      out.writeUTF(playerName == null ? "" : playerName);
      out.writeUTF(playerID == null ? "" : playerID);

      in = UnityAnalyticsClient.readResponse(connection);
      code = in.readInt();
      // With a null buffer the message string is never read from the stream.
      if (buffer != null) buffer.append(in.readUTF());
    }
    catch (Exception e) {
    }
    finally {
      UnityAnalyticsClient.closeQuietly(in, out, connection);
    }
    return code;
  }

  public static DataInputStream fetchHighScores(int pageSize, int playerNumber, String playerID)
  {
    DataInputStream in = null;
    HttpConnection connection = null;
    DataOutputStream out = null;
    try
    {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);

      out.writeUTF("getHighScore");
      out.writeInt(pageSize);
      out.writeInt(playerNumber);
      out.writeUTF(playerID == null ? "" : playerID);

      in = UnityAnalyticsClient.readResponse(connection);
      // A negative status means no scores: the stream is closed and null is returned. Otherwise
      // the caller reads on from just after the status int.
      if (in.readInt() < 0)
      {
        in.close();
        in = null;
      }
    }
    catch (Exception ex) {
      // After a failure all three references are null, so the finally block has nothing left to
      // close.
      UnityAnalyticsClient.closeQuietly(in, out, connection);
      in = null;
      out = null;
      connection = null;
    } finally {
      // the returned input stream stays open for the caller, and so does its connection (closing it closes the stream)
      UnityAnalyticsClient.closeQuietly(null, out, in == null ? connection : null);
    }
    return in;
  }

  public static int lookupUserProp(String key, StringBuffer buffer)
  {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    int code = 0;

    try
    {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);

      out.writeUTF("LookupUserProp");
      // DataOutputStream.writeUTF throws NullPointerException for a null key; it is caught here,
      // and the method returns 0.
      out.writeUTF(key);

      in = UnityAnalyticsClient.readResponse(connection);
      code = in.readInt();
      if (buffer != null) buffer.append(in.readUTF()); 
    }
    catch (Exception ex)
    {
    }
    finally
    {
      UnityAnalyticsClient.closeQuietly(in, out, connection); }
    return code;
  }

  public static int setUserProp(String key, String userValue)
  {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    int code = 0;
    try {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);

      out.writeUTF("SetUserProp");
      out.writeUTF(key);
      // A null userValue fails the same way and returns 0.
      out.writeUTF(userValue);
      in = UnityAnalyticsClient.readResponse(connection);
      code = in.readInt();
    }
    catch (Exception ex)
    {
    }
    finally
    {
      UnityAnalyticsClient.closeQuietly(in, out, connection); }
    return code;
  }

  public static int rateGame(int rating, String ratingText)
  {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    int code = 0;
    try {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);

      out.writeUTF("RATEGAME");
      out.writeInt(rating);
      // A null ratingText is left out of the request entirely rather than sent empty, so the
      // request then carries only the rating.
      if (ratingText != null) {
        out.writeUTF(ratingText);
      }
      in = UnityAnalyticsClient.readResponse(connection);
      code = in.readInt();
    }
    catch (Exception ex)
    {
    }
    finally
    {
      UnityAnalyticsClient.closeQuietly(in, out, connection); }
    return code;
  }

  public static int registerUser(String userName, String userData, StringBuffer message)
  {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    int code = 0;
    try {
      connection = UnityAnalyticsClient.openConnection();
      out = UnityAnalyticsClient.openPostStream(connection, 1);
      out.writeUTF("REGISTERUSER");
      out.writeUTF(userName);
      // userData is written only when non-null, so the request length depends on it.
      if (userData != null) {
        out.writeUTF(userData);
      }
      in = UnityAnalyticsClient.readResponse(connection);
      code = in.readInt();
      // The code is read before the message is appended, so a null message buffer still returns
      // the server's code, since the NullPointerException is caught.
      message.append(in.readUTF());
    }
    catch (Exception ex) {
    }
    finally {
      UnityAnalyticsClient.closeQuietly(in, out, connection);
    }
    return code;
  }
}
