/*
 * Moves one ball across a table in 2D, one frame at a time. reset copies position and velocity
 * into predictedPosition and displacement. update then calls step, which sweeps the displacement
 * against the other balls and the cushion polyline, handles the earliest contact and steps again
 * until no contact remains inside the frame. After a ball contact, the struck ball is re-stepped
 * at once. A hit on an edge that classifySegment leaves unclassified sends the ball into a pocket:
 * it sets flag 0x2, and from then on its sweeps use the shared pocket outline. setTrackBoundaries
 * must supply the static pocket data before any stepping.
 */
package unnamed;

public final class Puck
{

  public int state;

  public float rolledX;

  public float rolledY;

  /**
   * Counts calls to applyFriction. The counter is reset whenever it reaches 1, so friction runs on
   * every call.
   */
  private int tickCount;

  /**
   * Start position and velocity that resetToAnchor restores.
   */
  public Vec3 anchorPosition;

  public Vec3 anchorVelocity;

  public Vec3 position;

  public Vec3 velocity;

  /**
   * Set on the first step of a frame, so later update calls in the same frame do nothing; reset
   * clears it.
   */
  public boolean updated;

  /**
   * Pocket the ball is caught by, or -1; it stays set until resetToAnchor.
   */
  public int pocketIndex;

  /**
   * Scratch reference overwritten by every pass of findEarliestCollision.
   */
  private Puck neighbor;

  private static Vec3[] pocketOutline;

  private static Vec3[] pocketCentres;

  /**
   * Fraction of the frame's displacement at which the chosen ball contact happens.
   */
  public float contactFraction;

  /**
   * Motion still left to perform in the current frame.
   */
  public Vec3 displacement;

  /**
   * Holds the direction of the last edge hit, which reflectVelocity turns into a normal.
   */
  public Vec3 contactNormal;

  public Vec3 velocitySnapshot;

  /**
   * Position during the frame's sweep, as distinct from the committed position.
   */
  public Vec3 predictedPosition;

  public Vec3 hitPoint;

  public int neighborIndex;

  /**
   * Code from classifySegment for the nearest edge hit in the step, or -1.
   */
  public int hitSegment;

  /**
   * Code of an edge the ray would reach 1 to 10 step lengths ahead, or -1 when the closest hit
   * lies within the step.
   */
  public int contactKind;

  /**
   * Up to ten balls struck this frame; further hits are not recorded.
   */
  public int[] recentIndices;

  public int historyCount;

  public int lastTick;

  public float speed;

  /**
   * Bit 0x2 marks the ball as pocketed: other balls ignore it and its sweeps use the pocket
   * outline.
   */
  public int flags;

  public float radius;

  public int colorIndex;

  public int rgbColor;

  public int argbColor;

  public float spinX;

  public float spinY;

  public float spin;

  public Puck()
  {
    rolledX = 0.0F;
    rolledY = 0.0F;
    tickCount = 0;
    position = new Vec3();
    velocity = new Vec3();
    updated = false;
    pocketIndex = -1;
    contactFraction = Float.MAX_VALUE;
    displacement = new Vec3();
    contactNormal = new Vec3();
    velocitySnapshot = new Vec3();
    predictedPosition = new Vec3();
    hitPoint = new Vec3();
    recentIndices = new int[10];
    anchorPosition = new Vec3();
    anchorVelocity = new Vec3();
    flags = 0;
    spin = 0.0F;
    spinY = 0.0F;
    spinX = 0.0F;
    state = 0;
  }

  /**
   * anchorPosition becomes the caller's own object, so later changes to it move the anchor;
   * position only takes its values.
   */
  public final void setPosition( Vec3 vec3 )
  {
    anchorPosition = vec3;
    position.set( vec3 );
  }

  public final void setPositionCoords( float x, float y, float z )
  {
    anchorPosition.x = x;
    anchorPosition.y = y;
    anchorPosition.z = z;
    position.x = x;
    position.y = y;
    position.z = z;
  }

  public final void setVelocity( float x, float y, float z )
  {
    anchorVelocity.x = x;
    anchorVelocity.y = y;
    anchorVelocity.z = z;
    velocity.x = x;
    velocity.y = y;
    velocity.z = z;
  }

  /**
   * Stores the pocket outline and the centres shared by every ball; findNearPocket reads six
   * centres.
   */
  public static final void setTrackBoundaries( Vec3[] baseTrack,
                                               Vec3[] outline,
                                               Vec3[] centres,
                                               Vec3[] spare )
  {
    pocketOutline = outline;
    pocketCentres = centres;
  }

  public final void setColorIndex( int idx )
  {
    colorIndex = idx;
    rgbColor = Game.colorTable[idx];
    // The alpha byte is forced to opaque.
    argbColor = rgbColor | 0xff000000;
  }

  /**
   * Square box test on the anchor positions, returning 1 when both axis gaps are within the sum of
   * the radii and 0 otherwise.
   */
  public final int overlaps( Puck other )
  {
    float dx = anchorPosition.x - other.anchorPosition.x;
    float totalRadius = radius + other.radius;
    if ( dx > totalRadius || dx < -totalRadius )
    {
      return 0;
    }
    float dy = anchorPosition.y - other.anchorPosition.y;
    return ( dy > totalRadius || dy < -totalRadius ) ? 0 : 1;
  }

  /**
   * Finds the first intersection of the step's ray with the polyline track[i] to track[i+1]. The
   * ray is displacement flattened to 2D and lengthened 1%, so it covers a little beyond the step.
   * The result is the closest fraction along that lengthened ray, or Float.MAX_VALUE when no edge
   * is crossed.
   */
  private float castAgainstTrack( Vec3[] track, Vec3 start, Vec3 velocity,
                                  boolean filterQuadrant )
  {
    Vec3 scaledVelocity = new Vec3();

    float scale = 1.01F;
    scaledVelocity.set( velocity );
    scaledVelocity.z = 0.0F;
    scaledVelocity.scale( scale );

    float closestT = Float.MAX_VALUE;

    float endX = start.x + scaledVelocity.x;
    float endY = start.y + scaledVelocity.y;
    int hitAny = 0;

    Vec3 ray1 = new Vec3( start.x, start.y, 0.0F );

    Vec3 ray2 = new Vec3( endX, endY, 0.0F );

    Vec3 edgeStart = new Vec3();

    Vec3 edgeEnd = new Vec3();

    int closestIndex = 0;

    float denom;

    float numT;

    float numU;

    int scanStart = 0;
    int scanEnd = track.length - 1;
    int half = track.length >> 1;
    int quarter = track.length >> 2;

    // Only scan the part of the track in the quadrant of the start point
    if ( filterQuadrant )
    {
      if ( start.x > 0.0f )
      {
        if ( start.y > 0.0f )
        {
          scanEnd = quarter + 2;
        }
        else
        {
          scanStart = quarter - 2;
          scanEnd = half + 2;
        }
      }
      else if ( start.y < 0.0f )
      {
        scanStart = half - 2;
        scanEnd = quarter * 3 + 2;
      }
      else
      {
        scanStart = quarter * 3 - 2;
      }
    }

    for ( int i = scanStart; i < scanEnd; i++ )
    {
      edgeStart.set( track[i] );
      edgeEnd.set( track[i + 1] );
      denom = ( edgeEnd.y - edgeStart.y ) * ( ray2.x - ray1.x )
              - ( edgeEnd.x - edgeStart.x ) * ( ray2.y - ray1.y );

      if ( denom != 0.0F )
      {
        numT = ( edgeEnd.x - edgeStart.x ) * ( ray1.y - edgeStart.y )
               - ( edgeEnd.y - edgeStart.y ) * ( ray1.x - edgeStart.x );
        numU = ( ray2.x - ray1.x ) * ( ray1.y - edgeStart.y )
               - ( ray2.y - ray1.y ) * ( ray1.x - edgeStart.x );
        // u is the fraction along the ray and t the fraction along the edge; they come from cross
        // products of the ray, the edge and the offset between their starts.
        float u = numT / denom;
        float t = numU / denom;

        if ( u > 0.0 && u <= 1.0 && t >= 0.0 && t <= 1.0 )
        {
          hitAny = 1;
          if ( u < closestT )
          {
            closestT = u;
            closestIndex = i;
            hitSegment = classifySegment( i );
            contactKind = -1;
          }
        }
        else if ( u > 1.0 && u < 10.0F && t >= 0.0 && t <= 1.0 )
        {
          contactKind = classifySegment( i );
        }
      }
    }

    if ( hitAny != 0 )
    {
      hitPoint.x = ray1.x + closestT * ( ray2.x - ray1.x );
      hitPoint.y = ray1.y + closestT * ( ray2.y - ray1.y );
      hitPoint.z = 0.0F;
      edgeStart.set( track[closestIndex] );
      edgeEnd.set( track[closestIndex + 1] );
      Vec3 diff = new Vec3();
      edgeStart.subtractTo( edgeEnd, diff );
      // This is the edge's direction vector; reflectVelocity turns it into a normal.
      contactNormal.set( diff );
    }

    return closestT;
  }

  /**
   * Rotating the edge direction a quarter turn gives the edge's unit normal, and subtracting twice
   * the normal component mirrors the motion. Example: edge (1,0), velocity (2,-3) gives normal
   * (0,1), dot -3, result (2,3).
   */
  private static void reflectVelocity( Vec3 velocity, Vec3 normal )
  {
    Vec3 tangent = new Vec3();
    tangent.x = -normal.y;
    tangent.y = normal.x;
    tangent.normalize();
    float dot = velocity.x * tangent.x + velocity.y * tangent.y;
    tangent.scale( dot * -2.0F );
    velocity.add( tangent );
  }

  /**
   * Maps runs of three consecutive edge indices, one run starting every seven edges from 0 to 35,
   * to the codes 3,2,1,0,5,4. Any other index gives -1, which resolveMotion treats as falling into
   * a pocket.
   */
  private static int classifySegment( int index )
  {
    if ( index == 0 || index == 1 || index == 2 )
    {
      return 3;
    }
    if ( index == 7 || index == 8 || index == 9 )
    {
      return 2;
    }
    if ( index == 14 || index == 15 || index == 16 )
    {
      return 1;
    }
    if ( index == 21 || index == 22 || index == 23 )
    {
      return 0;
    }
    if ( index == 28 || index == 29 || index == 30 )
    {
      return 5;
    }
    if ( index == 35 || index == 36 || index == 37 )
    {
      return 4;
    }
    return -1;
  }

  /**
   * Returns the first of six pocket centres lying strictly within maxDist of the committed
   * position, comparing squared distances, or -1 if none does.
   */
  private final int findNearPocket( float maxDist )
  {
    float maxDistSq = maxDist * maxDist;
    for ( int i = 0; i < 6; i++ )
    {
      float distSq = ( pocketCentres[i].x - position.x ) * ( pocketCentres[i].x - position.x )
                     + ( pocketCentres[i].y - position.y ) * ( pocketCentres[i].y - position.y );
      if ( distSq < maxDistSq )
      {
        return i;
      }
    }
    return -1;
  }

  public final void reset()
  {
    predictedPosition.set( position );
    displacement.set( velocity );
    updated = false;
    hitSegment = -1;
    historyCount = 0;
  }

  public final void update( Puck[] pucks, Vec3[] track, int selfIndex )
  {
    if ( !updated )
    {
      step( pucks, track, selfIndex );
    }
  }

  /**
   * Each step either ends the frame's motion or handles one contact and calls itself again through
   * resolveMotion. A zero displacement ends it at once, while still marking the ball updated.
   */
  private void step( Puck[] pucks, Vec3[] track, int selfIndex )
  {
    // the pocket draws a ball in once a frame, not again on each re-step after a contact
    boolean first = !updated;
    updated = true;
    if ( displacement.x == 0.0F && displacement.y == 0.0F && displacement.z == 0.0F )
    {
      return;
    }

    if ( pocketIndex == -1 )
    {
      // Capture radius; 8.984375 below is exactly twice this value.
      pocketIndex = findNearPocket( 4.4921875F );
    }

    int nearestIndex = findNearPocket( 8.984375F );
    if ( nearestIndex != -1 )
    {
      Vec3 diff = new Vec3();
      diff.x = pocketCentres[nearestIndex].x - predictedPosition.x;
      diff.y = pocketCentres[nearestIndex].y - predictedPosition.y;
      diff.normalize();

      // Within the outer radius, a unit vector toward the centre is added to the motion, but only
      // on the frame's first step and only for a ball not yet pocketed.
      if ( ( flags & 0x2 ) == 0 && first )
      {
        displacement.x += diff.x;
        displacement.y += diff.y;
        velocity.x += diff.x;
        velocity.y += diff.y;
      }

      if ( pocketIndex != -1 )
      {
        if ( contactKind != -1 )
        {
          // A caught ball with an edge noted ahead has its planar motion replaced by a unit step
          // toward the pocket centre.
          displacement.x = diff.x;
          displacement.y = diff.y;
          velocity.x = diff.x;
          velocity.y = diff.y;
        }

        if ( displacement.z == 0.0F )
        {
          displacement.z = 0.18229167F;
        }
        // z grows by a factor of 1.2 on each step once started.
        displacement.z *= 1.2F;

        if ( velocity.z == 0.0F )
        {
          velocity.z = 0.18229167F;
        }
        velocity.z *= 1.2F;
      }
    }

    // the last step, with no contact left, moves on from the contact point
    if ( !resolveMotion( pucks, track, selfIndex ) )
    {
      predictedPosition.add( displacement );
    }
  }

  /**
   * Returns false when nothing is hit within the step. Otherwise it handles the earlier of the
   * ball contact and the track contact, then steps again with whatever motion remains.
   */
  private boolean resolveMotion( Puck[] pucks, Vec3[] track, int selfIndex )
  {
    float pucktoPuckT = findEarliestCollision( pucks, selfIndex );
    float trackT = 0.0F;

    if ( ( flags & 0x2 ) == 0 )
    {
      trackT = sweepAgainstTrack( track );
    }
    else
    {
      Game.moveToPocket( pocketOutline, pocketIndex );
      trackT = sweepAgainstTrack( pocketOutline );
      Game.moveFromPocket( pocketOutline, pocketIndex );
    }

    // With no track hit, trackT is Float.MAX_VALUE, so only a ball contact at 1 or sooner, or a
    // track hit between -0.5 and 1, continues.
    if ( pucktoPuckT > 1.0F && ( trackT > 1.0F || trackT < -0.5F ) )
    {
      return false;
    }

    // A tie goes to the ball contact. The struck ball is advanced right away, so its new motion is
    // swept in the same frame.
    if ( pucktoPuckT <= trackT )
    {
      contactFraction = pucktoPuckT;
      resolveBodyCollision( pucks[neighborIndex] );
      recordHistory( neighborIndex );
      pucks[neighborIndex].step( pucks, track, neighborIndex );
    }
    else
    {
      // Stops just short of the edge, at 99%: trackT 0.4 with displacement (5,0) moves the ball by
      // (1.98,0). After the reflection, 60% of the displacement remains.
      Vec3 offset = new Vec3();
      offset.x = displacement.x * trackT;
      offset.y = displacement.y * trackT;
      offset.z = 0.0F;
      offset.scale( 0.99D );
      predictedPosition.add( offset );

      reflectVelocity( velocity, contactNormal );
      reflectVelocity( displacement, contactNormal );
      displacement.scale( 1.0D - trackT );

      if ( hitSegment == -1 )
      {
        pocketIndex = Game.nearestPocket( predictedPosition );
        if ( ( flags & 0x2 ) == 0 )
        {
          TableScene.queueEvent( 2 );
          // Assigns exactly 0x2, clearing any other flag bits.
          flags = 0x2;
          // the ball drops from the mouth, not from where its step began
          position.set( predictedPosition );
        }
        velocity.x = velocity.x * 0.125F;
        velocity.y = velocity.y * 0.125F;
        displacement.x = displacement.x * 0.125F;
        displacement.y = displacement.y * 0.125F;
      }
      else
      {
        // Only velocity loses speed here; the rest of this step's displacement keeps its length.
        velocity.x = velocity.x * 0.75F;
        velocity.y = velocity.y * 0.75F;

        if ( spin != 0.0F )
        {
          float x = predictedPosition.x;
          float y = predictedPosition.y;
          float s = spin;

          // Spin pushes along x on codes 3 and 0, choosing its sign by the side of y, and along y
          // on the other codes by the side of x. Each use halves the spin.
          if ( hitSegment == 3 || hitSegment == 0 )
          {
            if ( y < 0.0F )
            {
              velocity.x += s * 2.0F;
              displacement.x += s * 2.0F;
            }
            else
            {
              velocity.x -= s * 2.0F;
              displacement.x -= s * 2.0F;
            }
            spin *= 0.5F;
          }
          else if ( hitSegment == 2 || hitSegment == 1
                    || hitSegment == 4 || hitSegment == 5 )
          {
            if ( x > 0.0f )
            {
              velocity.y += s * 2.0F;
              displacement.y += s * 2.0F;
            }
            else
            {
              velocity.y -= s * 2.0F;
              displacement.y -= s * 2.0F;
            }
            spin *= 0.5F;
          }

          spinX *= 0.15625F;
          spinY *= 0.15625F;
        }
      }
    }

    step( pucks, track, selfIndex );
    return true;
  }

  /**
   * Returns the earliest contact fraction within -0.01..1 of this step and records the ball in
   * neighborIndex, or Float.MAX_VALUE. A box test and then a circle test on the end-of-step
   * positions filter candidates, though the Game skip pair forces the exact test for that ball.
   * Pocketed balls are ignored.
   */
  private float findEarliestCollision( Puck[] pucks, int selfIndex )
  {
    float t = Float.MAX_VALUE;

    int count = Game.ballCount;

    for ( int i = count - 1; i >= 0; i-- )
    {
      neighbor = pucks[i];
      if ( i != selfIndex && ( neighbor.flags & 0x2 ) == 0 )
      {
        float dx =
          predictedPosition.x + displacement.x
                  - ( neighbor.predictedPosition.x + neighbor.displacement.x );
        float totalRadius = radius + neighbor.radius;
        if ( dx > totalRadius || dx < -totalRadius )
          continue;

        float dy =
          predictedPosition.y + displacement.y
                  - ( neighbor.predictedPosition.y + neighbor.displacement.y );
        if ( dy > totalRadius || dy < -totalRadius )
          continue;

        float distSq = dx * dx + dy * dy;
        if ( distSq < totalRadius * totalRadius
             || ( Game.skipIndex == i && Game.skipState == -1 ) )
        {
          Vec3 relPos = new Vec3();
          predictedPosition.subtractTo( neighbor.predictedPosition, relPos );
          Vec3 relVel = new Vec3();
          displacement.subtractTo( neighbor.displacement, relVel );
          // Solves |relPos + t*relVel| = 2*radius for its earlier root, using this ball's radius
          // for both balls. Example: relPos (-10,0), relVel (5,0), radius 3 gives b=-50, a=25,
          // c=64, root 30, t0=0.8. A negative discriminant gives NaN, which fails the range test.
          float b = relPos.dot( relVel );
          float bSq = b * b;
          float aSq = relVel.x * relVel.x + relVel.y * relVel.y;
          float cSq = relPos.x * relPos.x + relPos.y * relPos.y
                         - ( radius * 2.0F * ( radius * 2.0F ) );
          float root = (float) Math.sqrt( bSq - aSq * cSq );
          float t0 = ( -b - root ) / aSq;

          if ( t0 >= -0.01d && t0 <= 1.0d && t0 < t )
          {
            t = t0;
            neighborIndex = i;
          }
        }
      }
    }

    return t;
  }

  private final void recordHistory( int idx )
  {
    if ( historyCount < 10 )
    {
      recentIndices[historyCount] = idx;
      historyCount++;
    }
  }

  /**
   * Moves both balls to the contact point, then swaps the components of velocity and of
   * displacement that lie along the line of centres, as for equal masses. Example: self (3,0)
   * hitting a resting ball to its right leaves self at (0,0) and the other at (3,0).
   */
  private void resolveBodyCollision( Puck other )
  {
    Vec3 scaledVec = new Vec3();

    displacement.scaleTo( contactFraction, scaledVec );
    predictedPosition.setSum( scaledVec, predictedPosition );
    other.displacement.scaleTo( contactFraction, scaledVec );
    other.predictedPosition.setSum( scaledVec, other.predictedPosition );

    float dx = predictedPosition.x - other.predictedPosition.x;
    float dy = predictedPosition.y - other.predictedPosition.y;
    float dist = (float) Math.sqrt( dx * dx + dy * dy );

    float nx = dx / dist;
    float ny = dy / dist;

    float dotVel = ( velocity.x - other.velocity.x ) * nx
                   + ( velocity.y - other.velocity.y ) * ny;
    float impulseX = nx * dotVel;
    float impulseY = ny * dotVel;

    other.velocity.x += impulseX;
    other.velocity.y += impulseY;
    velocity.x -= impulseX;
    velocity.y -= impulseY;

    nx = dx / dist;
    ny = dy / dist;

    float dotDisp = ( displacement.x - other.displacement.x ) * nx
                    + ( displacement.y - other.displacement.y ) * ny;
    impulseX = nx * dotDisp;
    impulseY = ny * dotDisp;

    other.displacement.x += impulseX;
    other.displacement.y += impulseY;
    // Only the part of the frame after contact remains for each ball.
    other.displacement.scale( 1.0D - contactFraction );

    displacement.x -= impulseX;
    displacement.y -= impulseY;
    displacement.scale( 1.0F - contactFraction );

    lastTick = TableScene.frameCount;
    speed = (float) Math.sqrt( velocity.x * velocity.x + velocity.y * velocity.y );
    other.lastTick = TableScene.frameCount;
    other.speed = (float) Math.sqrt( other.velocity.x * other.velocity.x
                                     + other.velocity.y * other.velocity.y );
  }

  /**
   * Casts from the predicted position along the remaining displacement, over the whole track.
   */
  private float sweepAgainstTrack( Vec3[] track )
  {
    velocitySnapshot.set( velocity );
    return castAgainstTrack( track, predictedPosition, displacement, false );
  }

  /**
   * Takes 0.03 off the planar speed on each call and keeps the direction: (0.3,0.4) has speed 0.5,
   * which becomes 0.47, giving (0.282,0.376). Speeds at or below 0.0001 stop the ball.
   */
  public final void applyFriction()
  {
    tickCount++;

    if ( tickCount >= 1 )
    {
      tickCount = 0;

      float absX = velocity.x;
      if ( absX < 0.0F )
      {
        absX = -absX;
      }
      float absY = velocity.y;
      if ( absY < 0.0F )
      {
        absY = -absY;
      }

      float speed = (float) Math.sqrt( absX * absX + absY * absY );
      float drag = 0.03F;
      float newSpeed = speed - Math.min( speed, drag );

      if ( speed > 0.0001 && newSpeed > 0.0001 )
      {
        velocity.x = velocity.x * newSpeed / speed;
        velocity.y = velocity.y * newSpeed / speed;
      }
      else
      {
        velocity.x = 0.0F;
        velocity.y = 0.0F;
      }
    }
  }

  public final void setSpin( float x, float y )
  {
    spinX = x;
    spinY = y;
  }

  /**
   * Builds a weighted size of the spin in which the smaller component counts 2.734375 times,
   * reduces it by 2, and scales both components by the ratio. The amount lost is subtracted from
   * velocity at a quarter. Example: spin (4,0) gives size 4, reduced 2, spin (2,0), velocity.x -=
   * 0.5. spin loses 1/128 of itself per call.
   */
  public final void dampSpin()
  {
    float prevX = spinX;
    float prevY = spinY;
    if ( spinX != 0.0F || spinY != 0.0F )
    {
      float absX = spinX;
      float absY = spinY;
      if ( absX < 0.0F )
      {
        absX = -absX;
      }
      if ( absY < 0.0F )
      {
        absY = -absY;
      }

      if ( absX < absY )
      {
        absX *= 2.734375F;
      }
      else
      {
        absY *= 2.734375F;
      }

      float magnitude = absX + absY;
      float reduced = magnitude - 2.0F;

      if ( reduced < 0.01F )
      {
        spinY = 0.0F;
        spinX = 0.0F;
      }
      else
      {
        float scale = reduced / magnitude;
        spinX *= scale;
        spinY *= scale;
      }

      float deltaX = prevX - spinX;
      float deltaY = prevY - spinY;
      velocity.x -= deltaX / 4.0F;
      velocity.y -= deltaY / 4.0F;
    }

    if ( spin != 0.0F )
    {
      spin -= spin / 128.0F;
    }
  }

  /**
   * Adds velocity into rolledX and rolledY on each call.
   */
  public final void advance()
  {
    rolledX += velocity.x;
    rolledY += velocity.y;
  }

  public final void resetToAnchor()
  {
    position.set( anchorPosition );
    velocity.set( anchorVelocity );
    lastTick = 0;
    contactKind = -1;
    pocketIndex = -1;
  }

  /**
   * Turns an angle into sine and cosine through TableScene, then strikes along that direction.
   */
  public final void strike( int power, int angle, int gridX, int gridY,
                            int gridZ )
  {
    float sin = TableScene.sinDeg( angle );
    float cos = TableScene.cosDeg( angle );
    strikeAlong( power, sin, cos, gridX, gridY, gridZ );
  }

  public final void strikeAlong( float power, float sin, float cos,
                                 int gridX, int gridY, int gridZ )
  {
    // 0.0078125 is 1/128, so power 64 gives a direction of length 0.5 and a final velocity of
    // length 1.0.
    float dirX = power * 0.0078125F * sin;
    float dirY = power * 0.0078125F * cos;

    // 7x7 cells per layer, four entries per cell
    int index = ( gridZ * 49 + ( gridY + 3 ) * 7 + gridX + 3 ) * 4;

    // A nonzero fourth entry cancels the whole strike, leaving velocity and spin unchanged.
    if ( MathTables.spinTable[index + 3] != 0 )
    {
      return;
    }

    float stepX = MathTables.spinTable[index + 0] * 0.0078125F;
    float stepY = MathTables.spinTable[index + 1] * 0.0078125F;
    float stepZ = MathTables.spinTable[index + 2] * 0.0078125F;

    stepX *= 0.5F;
    stepY *= 0.5F;
    stepZ *= 0.5F;

    // Rotates the table's two spin steps by the strike direction; with the later doublings, each
    // one ends up four times this product.
    spinX = ( stepX * dirY + stepY * dirX ) * 2.0F;
    spinY = ( stepY * dirY - stepX * dirX ) * 2.0F;

    spin = stepZ * 0.5F;

    float vx = dirX * 2.0F;
    float vy = dirY * 2.0F;

    spinX *= 2.0F;
    spinY *= 2.0F;
    spin *= 2.0F;

    velocity.x = vx;
    velocity.y = vy;
    velocity.z = 0.0F;
  }
}
