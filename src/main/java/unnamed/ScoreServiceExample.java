/*
 * Calls the score service from a plain JVM. main reads a .jad and installs a proxy emulator bridge
 * that answers getAppProperty from it. It then starts the MIDlet, which queues six requests on
 * ServerRequestQueue, each with itself as the callback. Every callback prints through print, which
 * counts answers and wakes main. main waits for six answers or about 60 seconds, then stops the
 * queue.
 */
package unnamed;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.JadProperties;

/**
 * Example of the online score service: makes each of ServerRequestQueue's six requests and prints
 * what its callback receives. The UNITY* settings come from a .jad:
 *   java -cp MICROEMULATOR_JAR:target/classes unnamed.ScoreServiceExample stubs/scoreserver/ScoreServiceExample.jad [name [score]]
 */
public class ScoreServiceExample extends MIDlet implements ServerCallback
{
  /**
   * Defaults, replaced in main by the second and third command-line arguments when they are given.
   */
  private static String name = "Player";
  private static int score = 100;
  private ServerRequestQueue queue;
  /**
   * Read and written only while holding this object's monitor: print is synchronized and main
   * reads it inside synchronized(example).
   */
  private int answers;

  public static void main( String[] args ) throws Exception
  {
    final JadProperties jad = new JadProperties();
    // args[0] must name the .jad; without it main throws before anything starts.
    FileInputStream file = new FileInputStream( args[0] );
    try
    {
      jad.read( file );
    }
    finally
    {
      file.close();
    }
    if ( args.length > 1 ) name = args[1];
    // A non-numeric score argument makes Integer.parseInt throw and stops main.
    if ( args.length > 2 ) score = Integer.parseInt( args[2] );
    // outside the emulator, MIDlet.getAppProperty asks MicroEmulator's bridge: answer it from the .jad
    MIDletBridge.setMicroEmulator( (MicroEmulator) Proxy.newProxyInstance( MicroEmulator.class.getClassLoader(),
        new Class[] { MicroEmulator.class }, new InvocationHandler()
        {
          public Object invoke( Object proxy, Method method, Object[] a )
          {
            // Any other bridge method gets null from the proxy; only app properties come from the
            // .jad.
            return "getAppProperty".equals( method.getName() ) ? jad.getProperty( (String) a[0] ) : null;
          }
        } ) );
    ScoreServiceExample example = new ScoreServiceExample();
    example.startApp();
    synchronized ( example )
    {
      // wait releases the monitor so callbacks can run print; after each wake or one-second
      // timeout the loop re-checks the count, capping the wait at 60 rounds.
      for ( int i = 0; i < 60 && example.answers < 6; i++ )
        example.wait( 1000 );
    }
    // Runs whether or not all six answers came, so a slow server still lets main end.
    example.queue.stop();
  }

  protected void startApp()
  {
    String player = getAppProperty( "UNITYUSERID" );
    queue = new ServerRequestQueue( this, "WSC2008" );
    queue.enqueueRegister( name, null, this );
    queue.enqueueFetchNickname( this );
    // The player id from UNITYUSERID goes with the score; the name argument is null.
    queue.enqueueSubmitRecord( score, null, player, this ); // no name: the server uses the nickname
    queue.enqueueFetchScores( player, 10, this );
    queue.enqueueRateGame( 5, "example run", this );
    queue.enqueueRecommendations( this );
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp( boolean unconditional )
  {
    if ( queue != null ) queue.stop();
  }

  private synchronized void print( String line )
  {
    System.out.println( line );
    answers++;
    // Wakes main's wait so it re-checks answers at once instead of after the timeout.
    notifyAll();
  }

  public void onRegistered( String username, String message ) { print( "onRegistered: " + username + " / " + message ); }

  public void onRegisterFailed( String message, int errorCode ) { print( "onRegisterFailed: " + errorCode + " / " + message ); }

  public void onNicknameLoaded( String nickname ) { print( "onNicknameLoaded: " + nickname ); }

  public void onNicknameFailed( int errorCode ) { print( "onNicknameFailed: " + errorCode ); }

  public void onSubmitted( String response ) { print( "onSubmitted: " + response ); }

  public void onSubmitFailed() { print( "onSubmitFailed" ); }

  public void onScoresLoaded( LevelIndex index )
  {
    StringBuffer table = new StringBuffer( "onScoresLoaded: " + index.total + " scores, your rank " + index.playerRank );
    for ( int i = 0; i < index.count; i++ )
      table.append( "\n  " + index.ids[i] + ". " + index.names[i] + " " + index.values[i] + " (" + index.details[i] + ")" );
    print( table.toString() );
  }

  public void onScoresFailed() { print( "onScoresFailed" ); }

  public void onGameRated( int rating ) { print( "onGameRated: " + rating ); }

  public void onRateFailed() { print( "onRateFailed" ); }

  public void onRecommendations( Vector games ) { print( "onRecommendations: " + games ); }

  public void onRecommendationsFailed() { print( "onRecommendationsFailed" ); }
}
