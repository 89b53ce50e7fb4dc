/*
 * Opens an HTTP connection to an entry point named in the application properties, writes a fixed
 * binary header of ids and user info ahead of a POST body, and reads back a fixed response header.
 * Call openConnection first, then openPostStream, write the body, and call readResponse.
 * closeQuietly releases whatever was opened.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class UnityAnalyticsClient
{

  public static MIDlet midlet;

  public static String userInfo = "";

  public static void init( MIDlet midlet, String info )
  {
    UnityAnalyticsClient.midlet = midlet;
    userInfo = info;
  }

  public static HttpConnection openConnection()
    throws IOException
  {
    // Throws if the property is absent, since trim is then called on null.
    String url = midlet.getAppProperty( "UNITYENTRYPOINT" ).trim();
    return (HttpConnection) Connector.open( url );
  }

  public static DataOutputStream openPostStream( HttpConnection connection,
                                                 int dataSeq )
    throws IOException
  {
    connection.setRequestMethod( "POST" );
    String contentType = midlet.getAppProperty( "UNITYCONTENTTYPE" );
    if ( contentType == null )
    {
      contentType = "*/*";
    }
    else
    {
      contentType = contentType.trim();
      if ( "NONE".equals( contentType ) )
      {
        contentType = null;
      }
    }
    if ( contentType != null )
    {
      connection.setRequestProperty( "content-type", contentType );
    }
    connection.setRequestProperty( "accept", "*/*" );

    DataOutputStream output =
            new DataOutputStream( connection.openOutputStream() );
    String userTag = "UNITYUSERID";
    if ( midlet.getAppProperty( "UNITYUSERTAG" ) != null )
    {
      userTag = midlet.getAppProperty( "UNITYUSERTAG" ).trim();
    }
    // Any failure here, such as a missing user id or a non-numeric device id, closes the stream
    // and rethrows it.
    try
    {
      output.writeInt( 90001 );
      output.writeUTF( midlet.getAppProperty( userTag ).trim() );
      output.writeInt( Integer.parseInt( midlet.getAppProperty( "UNITYDEVICEID" ).trim() ) );
      output.writeInt( getGameId() );
      output.writeUTF( userInfo );
      output.writeInt( 0 );
      // The header ends with the caller's sequence number; the body is written after it.
      output.writeInt( dataSeq );
    }
    catch ( Exception e )
    {
      closeQuietly( null, output, null );
      throw e;
    }

    return output;
  }

  /**
   * Returns a stream placed just past the response header (long, int, UTF string, int) only for
   * HTTP 200. Other codes, or a failure to read the code, return null.
   */
  public static DataInputStream readResponse( HttpConnection connection )
    throws IOException
  {
    int responseCode = 0;
    try
    {
      responseCode = connection.getResponseCode();
    }
    catch ( IOException e )
    {
      responseCode =  0;
    }

    DataInputStream input = null;
    switch ( responseCode ) {
			case HttpConnection.HTTP_OK:

        input = connection.openDataInputStream();
        try
        {
          input.readLong();
          input.readInt();
          input.readUTF();
          input.readInt();
        }
        catch ( IOException e )
        {
          closeQuietly( input, null, null );
          throw e;
        }
				break;
		}

    return input;
  }

  /**
   * Gives -1 when the property is missing or not a number.
   */
  public static int getGameId()
  {
    int id = -1;
    try
    {
      String gameIdStr = midlet.getAppProperty( "UNITYGAMEID" );
      if ( gameIdStr != null )
        id = Integer.parseInt( gameIdStr.trim() );
    }
    catch ( Exception e )
    {
      id = -1;
    }
    return id;
  }

  /**
   * Closes output, then input, then the connection, skipping nulls and ignoring close errors.
   */
  public static void closeQuietly( DataInputStream input,
                                   DataOutputStream output,
                                   HttpConnection connection )
  {
    if ( output != null )
    {
      try
      {
        output.close();
      }
      catch ( IOException e )
      {
      }
    }
    if ( input != null )
    {
      try
      {
        input.close();
      }
      catch ( IOException e )
      {
      }
    }
    if ( connection != null )
    {
      try
      {
        connection.close();
      }
      catch ( IOException e )
      {
      }
    }
  }
}
