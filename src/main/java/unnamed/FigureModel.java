/*
 * Loads a 3D figure and, optionally, an action table, and renders the figure with a world
 * transform that the caller builds up by rotating, translating and scaling it. rotateBy,
 * rotateByUnits, translate and scale each multiply a new matrix into worldTrans, so the order of
 * the calls sets the result. render multiplies the caller's view transform by the world transform
 * into the static renderTrans and draws through the static layout and the stored effect. The
 * layout, renderTrans and numFrames are shared by every instance, and the path constructor and
 * setViewport both reset them. loadActionTable must run before getFrameCount, and setEffect should
 * run before rendering.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class FigureModel
{

  /**
   * Frame count of action 0 from the most recently loaded action table, whichever instance loaded
   * it.
   */
  public static int numFrames;

  public static int renderPass;

  private static String figurePath;

  private Figure figure;

  private ActionTable actionTable;

  private static FigureLayout layout;

  private Effect3D effect;

  public AffineTrans baseTransform;

  public AffineTrans rotationXTrans;

  public AffineTrans rotationYTrans;

  public AffineTrans rotationZTrans;

  /**
   * After setRotation this refers to the same object as rotationXTrans, so the Y and Z products
   * build up in that matrix.
   */
  public AffineTrans rotationTrans;

  /**
   * Accumulated model matrix that render combines with the view; setRotation resets it to
   * identity.
   */
  public AffineTrans worldTrans;

  /**
   * Scratch matrix written on every render; render never calls setAffineTrans again, only rewrites
   * this matrix.
   */
  private static AffineTrans renderTrans;

  public AffineTrans scaleTrans;

  /**
   * Last angle passed to a rotation method, in 4096 units per full turn, wrapped to 0..4095.
   */
  public int angleX;

  public int angleY;

  public int angleZ;

  static
  {
    new Vector3D( 0, 0, 0 );
    new Vector3D( 0, 0, 0 );
    numFrames = 0;
    renderPass = 0;
    // One layout and one render matrix serve every model and the static setViewport.
    layout = new FigureLayout();
    renderTrans = new AffineTrans();
  }

  public FigureModel()
  {
    baseTransform = new AffineTrans();
    rotationXTrans = new AffineTrans();
    rotationYTrans = new AffineTrans();
    rotationZTrans = new AffineTrans();
    rotationTrans = new AffineTrans();
    worldTrans = new AffineTrans();
    scaleTrans = new AffineTrans();
    angleX = 0;
    angleY = 0;
    angleZ = 0;
    figurePath = null;
    figure = null;
    actionTable = null;
  }

  /**
   * Loads the figure, resets every matrix, and points the shared layout at the screen centre, for
   * example 120,160 on a 240x320 screen.
   */
  public FigureModel( String path )
  {
    baseTransform = new AffineTrans();
    rotationXTrans = new AffineTrans();
    rotationYTrans = new AffineTrans();
    rotationZTrans = new AffineTrans();
    rotationTrans = new AffineTrans();
    worldTrans = new AffineTrans();
    scaleTrans = new AffineTrans();
    angleX = 0;
    angleY = 0;
    angleZ = 0;
    figurePath = path;
    actionTable = null;
    loadFigure( path );
    baseTransform.setIdentity();
    renderTrans.setIdentity();
    setRotation( 0.0f, 0.0f, 0.0f );
    scaleTrans.setIdentity();
    worldTrans.setIdentity();
    layout.setAffineTrans( renderTrans );
    layout.setPerspective( 80, 32766, 550 );
    layout.setCenter( Game.screenWidth >> 1, Game.screenHeight >> 1 );
  }

  /**
   * Re-centres the projection for every model at once, because the layout is static.
   */
  public static void setViewport( int cx, int cy )
  {
    renderTrans.setIdentity();
    layout.setAffineTrans( renderTrans );
    layout.setPerspective( 80, 32766, 550 );
    layout.setCenter( cx, cy );
  }

  private void loadFigure( String path )
  {
    figurePath = path;
    try
    {
      figure = new Figure( figurePath );
    }
    catch ( Exception ex )
    {
    }
  }

  public final void loadActionTable( String path )
  {
    try
    {
      actionTable = new ActionTable( path );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    // Starts the figure at frame 1 of action 0.
    figure.setPosture( actionTable, 0, 1 );
    numFrames = actionTable.getNumFrames( 0 );
  }

  public final int getFrameCount()
  {
    return actionTable.getNumFrames( 0 );
  }

  public final void setEffect( Effect3D effect3d )
  {
    effect = effect3d;
    effect.getLight();
  }

  private void setRotation( float degX, float degY, float degZ )
  {
    // Degrees become 4096 units per turn; the 0x0fff mask wraps the result into 0..4095, so 90
    // gives 1024 and -90 gives -1024 & 0x0fff = 3072.
    angleX = (int) ( degX / 360.0f * 4096.0f );
    angleY = (int) ( degY / 360.0f * 4096.0f );
    angleZ = (int) ( degZ / 360.0f * 4096.0f );
    angleX &= 0x0fff;
    angleY &= 0x0fff;
    angleZ &= 0x0fff;
    rotationXTrans.setIdentity();
    rotationXTrans.rotationX( angleX );
    rotationYTrans.setIdentity();
    rotationYTrans.rotationY( angleY );
    rotationZTrans.setIdentity();
    rotationZTrans.rotationZ( angleZ );
    // The matrices are combined in the order X, then Y, then Z.
    rotationTrans = rotationXTrans;
    rotationTrans.mul( rotationYTrans );
    rotationTrans.mul( rotationZTrans );
    worldTrans.setIdentity();
  }

  public final void rotateBy( float degX, float degY, float degZ )
  {
    // Unlike setRotation, this composes the rotation into worldTrans instead of resetting it, so
    // repeated calls add up.
    AffineTrans affinetrans = new AffineTrans();
    angleX = (int) ( degX / 360.0f * 4096.0f );
    angleY = (int) ( degY / 360.0f * 4096.0f );
    angleZ = (int) ( degZ / 360.0f * 4096.0f );
    angleX &= 0x0fff;
    angleY &= 0x0fff;
    angleZ &= 0x0fff;
    rotationXTrans.setIdentity();
    rotationXTrans.rotationX( angleX );
    rotationYTrans.setIdentity();
    rotationYTrans.rotationY( angleY );
    rotationZTrans.setIdentity();
    rotationZTrans.rotationZ( angleZ );
    affinetrans.setIdentity();
    affinetrans.mul( rotationXTrans );
    affinetrans.mul( rotationYTrans );
    affinetrans.mul( rotationZTrans );
    worldTrans.mul( affinetrans );
  }

  /**
   * Takes raw angle units instead of degrees; 5000 wraps to 5000 & 0x0fff = 904.
   */
  public final void rotateByUnits( int unitsX, int unitsY, int unitsZ )
  {
    AffineTrans affineTrans = new AffineTrans();
    angleX = unitsX;
    angleY = unitsY;
    angleZ = unitsZ;
    angleX &= 0x0fff;
    angleY &= 0x0fff;
    angleZ &= 0x0fff;
    rotationXTrans.setIdentity();
    rotationXTrans.rotationX( angleX );
    rotationYTrans.setIdentity();
    rotationYTrans.rotationY( angleY );
    rotationZTrans.setIdentity();
    rotationZTrans.rotationZ( angleZ );
    affineTrans.setIdentity();
    affineTrans.mul( rotationXTrans );
    affineTrans.mul( rotationYTrans );
    affineTrans.mul( rotationZTrans );
    worldTrans.mul( affineTrans );
  }

  public final void translate( int x, int y, int z )
  {
    AffineTrans translation = new AffineTrans();
    // 0x1000 is the fixed-point 1 also used by scale, so this is an identity matrix with x, y and
    // z in its translation column.
    translation.m00 = 0x1000;
    translation.m01 = 0;
    translation.m02 = 0;
    translation.m03 = x;
    translation.m10 = 0;
    translation.m11 = 0x1000;
    translation.m12 = 0;
    translation.m13 = y;
    translation.m20 = 0;
    translation.m21 = 0;
    translation.m22 = 0x1000;
    translation.m23 = z;
    worldTrans.mul( translation );
  }

  public final void scale( float scaleX, float scaleY, float scaleZ )
  {
    // A factor of 1.5 becomes 6144 on the diagonal. scaleTrans is overwritten on each call, while
    // worldTrans keeps the product.
    scaleTrans.set( (int) ( 4096.0F * scaleX ), 0, 0, 0, 0,
                    (int) ( 4096.0F * scaleY ), 0, 0, 0, 0,
                    (int) ( 4096.0F * scaleZ ), 0 );
    worldTrans.mul( scaleTrans );
  }

  /**
   * Selects a frame of action 0, and is ignored until an action table has been loaded.
   */
  public final void setFrame( int frame )
  {
    if ( actionTable == null )
    {
      return;
    }
    figure.setPosture( actionTable, 0, frame );
  }

  public final void render( Graphics3D g3d,
                            AffineTrans viewTransform,
                            Texture texture )
  {
    // Copies worldTrans through an identity product, so rendering leaves the accumulated matrix
    // unchanged.
    AffineTrans modelTransform = new AffineTrans();
    modelTransform.setIdentity();
    modelTransform.mul( worldTrans );
    figure.setTexture( texture );
    renderTrans.setIdentity();
    renderTrans.mul( viewTransform, modelTransform );
    // The figure is drawn at offset 0,0; its placement comes only from the view times world matrix
    // held in renderTrans.
    g3d.renderFigure( figure, 0, 0, layout, effect );
  }

  public final void renderWithTextureSet( Graphics3D g3d,
                                          AffineTrans viewTransform,
                                          Texture[] textures )
  {
    AffineTrans modelTransform = new AffineTrans();
    modelTransform.setIdentity();
    modelTransform.mul( worldTrans );
    // Same as render, except that the figure receives a set of textures instead of one.
    figure.setTexture( textures );
    renderTrans.setIdentity();
    renderTrans.mul( viewTransform, modelTransform );
    g3d.renderFigure( figure, 0, 0, layout, effect );
  }
}
