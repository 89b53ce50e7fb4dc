/*
 * Chooses a cue-ball placement and a shot direction with power for a computer player. planShot
 * moves balls[0] to each of five candidate spots, skips spots that overlap another ball, and calls
 * searchShot, which leaves its score in bestCost and the shot vector in scratch[9]; the best
 * direct shot found is restored at the end. searchShot first tries to pot a legal ball (its bit
 * set in ballsOn) into a pocket along a path findBlocker finds clear. Failing that, it aims at the
 * widest unobstructed angle of a ball or of its mirrored image, from computeAngles. copyResult and
 * strikeCueBall read the outcome, so they belong after a search.
 */
package unnamed;

import java.util.Random;

/**
 * Reads ball positions from the caller's own arrays at call time, and planShot leaves balls[0] on
 * the chosen or last tried spot.
 */
public final class ShotPlanner {
    /**
     * Pocket positions
     */
    private Vec3[] pockets;

    /**
     * Pocket directions, one per pocket
     */
    private Vec3[] openings;

    /**
     * All ball data
     */
    private Puck[] balls;

    /**
     * Number of balls to evaluate
     */
    private int ballCount;

    /**
     * Number of pockets to evaluate
     */
    private int pocketCount;

    /**
     * Collision detection radius (2x ball radius)
     */
    private float radius;

    /**
     * Scratch vectors; index 8 saves the cue ball position, index 9 holds the chosen shot
     */
    private Vec3[] scratch;

    /**
     * Candidate cue ball positions as x, y pairs
     */
    float[] aimPoints;
    /**
     * Lower bound of the covered angle [mode][ball]
     */
    private int[][] leftAngles;
    /**
     * Upper bound of the covered angle [mode][ball]
     */
    private int[][] rightAngles;
    /**
     * Distance from the cue ball [mode][ball]
     */
    private float[][] distances;
    /**
     * Cost of the last searched shot; lower is better
     */
    private float bestCost;
    /**
     * Marker values, not read here
     */
    private int[] magic;
    /**
     * Set when no direct pocket shot was found
     */
    public static boolean fallback = false;

    /**
     * radius is stored doubled, so it is the center distance at which two balls touch; the
     * blocking tests and the aim point behind a target both use it. The angle tables have five
     * rows: row 0 for real ball positions and rows 1 to 4 for mirrored ones.
     */
    public ShotPlanner(int ballCount, int pocketCount, Vec3[] pockets, Vec3[] openings, Puck[] balls, float radius) {
        this.pockets = pockets;
        this.openings = openings;
        this.balls = balls;
        this.ballCount = ballCount;
        this.pocketCount = pocketCount;
        this.radius = radius * 2.0F;
        this.leftAngles = new int[5][this.ballCount];
        this.rightAngles = new int[5][this.ballCount];
        this.distances = new float[5][this.ballCount];
        this.aimPoints = new float[10];
        // Five cue-ball spots as x, y pairs: a point offset from boardPoints[6], its mirror in x,
        // a point on x = 0, then the first two x values again 21.875 lower in y.
        this.aimPoints[0] = Game.boardPoints[6] + 11.484374F;
        this.aimPoints[1] = Game.boardPoints[7];
        this.aimPoints[2] = -this.aimPoints[0];
        this.aimPoints[3] = this.aimPoints[1];
        this.aimPoints[4] = 0.0F;
        this.aimPoints[5] = Game.boardPoints[7] - 11.484374F;
        this.aimPoints[6] = this.aimPoints[0];
        this.aimPoints[7] = this.aimPoints[1] - 21.875F;
        this.aimPoints[8] = -this.aimPoints[0];
        this.aimPoints[9] = this.aimPoints[7];
        this.bestCost = 0.0F;
        this.scratch = new Vec3[10];
        // Index 8 keeps the cue position at search start and index 9 the chosen shot; the rest are
        // shared temporaries reused by every method.
        for (int i = 0; i < 10; ++i) {
            this.scratch[i] = new Vec3();
        }
        this.magic = new int[2];
        this.magic[0] = 7803153;
    }

    /**
     * Check if any ball blocks the shot path
     * Tests the line segment from origin along direction vector
     * and from pos along dir vector
     */
    private int findBlocker(Vec3 origin, Vec3 direction, Vec3 aim, Vec3 pos, Vec3 dir, Vec3 tmp, int skip) {
        // scratch[5] is direction turned a quarter turn, so a dot product with it gives a ball's
        // sideways offset from the path.
        this.scratch[5].x = direction.y;
        this.scratch[5].y = -direction.x;
        this.scratch[5].z = 0.0F;
        aim.subtractTo(origin, this.scratch[7]);
        // Length of the first leg, from origin to aim, measured along direction; direction is
        // expected to be unit length, as searchShot normalizes it.
        float limit = this.scratch[7].dot(direction);
        float altLimit = 0.0F;
        // The optional second leg runs from pos against dir as far as tmp; in searchShot that is
        // the object ball's path from its center to the pocket, since dir points from pocket to
        // ball.
        if (pos != null) {
            this.scratch[6].x = dir.y;
            this.scratch[6].y = -dir.x;
            this.scratch[6].z = 0.0F;
            tmp.subtractTo(pos, this.scratch[7]);
            altLimit = -(this.scratch[7].dot(dir));
        }
        // Index 0, skip and any ball with flag 0x2 set are never tested. A ball blocks when its
        // center lies within radius of the leg's line and strictly between its ends; 1 reports the
        // first leg, 2 the second, 0 a clear path.
        for (int i = 1; i < this.ballCount; ++i) {
            if (i != skip && (this.balls[i].flags & 0x2) == 0) {
                this.balls[i].position.subtractTo(origin, this.scratch[7]);
                float sideOffset;
                float along;
                if ((sideOffset = this.scratch[7].dot(this.scratch[5])) > -(this.radius) && sideOffset < this.radius && (along = this.scratch[7].dot(direction)) > 0.0F && along < limit) {
                    return 1;
                }
                if (pos != null) {
                    this.balls[i].position.subtractTo(pos, this.scratch[7]);
                    float altSideOffset;
                    float altAlong;
                    if ((altSideOffset = this.scratch[7].dot(this.scratch[6])) > -(this.radius) && altSideOffset < this.radius && (altAlong = -(this.scratch[7].dot(dir))) > 0.0F && altAlong < altLimit) {
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Compute the angle interval covered by a ball, or by its mirror image
     * across a rail, as seen from the cue ball
     */
    private void computeAngles(int ball, int mode) {
        // Modes 1 and 2 reflect the ball about the vertical line through pocket 0 or pocket 5,
        // modes 3 and 4 about the horizontal line through them; mode 0 keeps the real position.
        float ix = this.balls[ball].position.x;
        float iy = this.balls[ball].position.y;
        int pocket;
        switch (mode) {
            case 1:
                pocket = 0;
                ix = this.pockets[pocket].x - (ix - this.pockets[pocket].x);
                break;
            case 2:
                pocket = 5;
                ix = this.pockets[pocket].x + (this.pockets[pocket].x - ix);
                break;
            case 3:
                pocket = 0;
                iy = this.pockets[pocket].y - (iy - this.pockets[pocket].y);
                break;
            case 4:
                pocket = 5;
                iy = this.pockets[pocket].y + (this.pockets[pocket].y - iy);
                break;
        }
        int scale = 1;
        // Positions become fixed point at 128 units per world unit, taken relative to the cue
        // ball.
        int scaledRadius = (int) (this.radius * 128.0F);
        int dx = (int) (ix * 128.0F) - (int) (this.balls[0].position.x * 128.0F);
        int dy = (int) (iy * 128.0F) - (int) (this.balls[0].position.y * 128.0F);
        // keep the fixed-point values in range for the lookup tables
        if (dx > 4096 || dx < -4096 || dy > 4096 || dy < -4096) {
            // Dividing all three by 16 keeps the radius-to-distance ratio, and scale restores the
            // true distance when it is stored; for example dx 6400 becomes 400 with scale 16.
            dx /= 16;
            dy /= 16;
            scaledRadius /= 16;
            scale = 16;
        }
        int angle;
        // Subtraction binds before &, so the angle is 1024 minus the table angle, wrapped into
        // 0..4095.
        angle = 1024 - MathTables.computeAngle(dx, dy) & 0xFFF;
        int distance;
        int shiftedSquare;
        distance = dx * dx + dy * dy;
        // The squared length is shifted down 8 bits before the square-root table lookup.
        shiftedSquare = distance >> 8;
        distance = MathTables.sqrtLookup(shiftedSquare);
        int halfSpread;
        // Half the angular width of the ball comes from the radius and distance pair, replaced by
        // 4096 minus it when the table returns more than 2047.
        if ((halfSpread = MathTables.computeAngle(scaledRadius, distance)) > 2047) {
            halfSpread = 4096 - halfSpread;
        }
        // The stored interval can run below 0 or above 4095; the occlusion tests in searchShot
        // compare against shifts of 4096 to cope with this.
        this.leftAngles[mode][ball] = angle - halfSpread;
        this.rightAngles[mode][ball] = angle + halfSpread;
        this.distances[mode][ball] = distance * scale / 128.0F;
    }

    /**
     * Search for a shot from the current cue ball position; the result is left in scratch[9]
     */
    public final int searchShot(int aiMode, int ballsOn, int difficulty) {
        // Cleared at entry and set only when no direct pot is found.
        fallback = false;
        Random random = new Random();
        float variance = 0.5F;
        if (Game.simpleMode) {
            variance = 0.25F;
        }
        // distanceFactor scales how far behind the target the aim point sits, 1.0 meaning exact
        // contact. With variance 0.5 and difficulty 5 the divisor is 5 or 6, giving 1.0 or about
        // 0.917; difficulty 0 always gives 0.5. Difficulty 7 makes the divisor of % zero, which
        // throws ArithmeticException.
        float distanceFactor = 1.0F - (variance - (float) difficulty / (5 + Math.abs(random.nextInt() % (7 - difficulty))) * variance);
        float bestPowerScore = 0.0F;
        // Saved so the cue position can be put back at the end.
        this.scratch[8].set(this.balls[0].position);
        // Simple mode ignores ballsOn and blocking and always aims at ball 7 from a fixed side;
        // power rises as distanceFactor falls, for example 533.3 at 1.0 and about 666.7 at 0.75.
        // bestCost is left unchanged.
        if (Game.simpleMode) {
            this.scratch[0].x = -0.95F;
            this.scratch[0].y = -0.1F;
            this.scratch[0].normalize();
            this.scratch[0].scale(radius * distanceFactor);
            this.scratch[0].addTo(this.balls[7].position, this.scratch[2]);
            this.scratch[2].subtractTo(this.scratch[8], this.scratch[3]);
            this.scratch[3].normalize();
            this.scratch[9].set(this.scratch[3]);
            this.scratch[9].power = 533.3333F * (2.0F - distanceFactor);
            return 0;
        }
        for (int s = 0; s < 2; ++s) {
            for (int b = 1; b < this.ballCount; ++b) {
                if ((this.balls[b].flags & 0x2) == 0 && (ballsOn & 1 << b) != 0) {
                    for (int h = 0; h < this.pocketCount; ++h) {
                        // scratch[0] points from pocket h to the ball; its dot with the pocket's
                        // opening vector measures how squarely the ball faces the pocket.
                        this.balls[b].position.subtractTo(this.pockets[h], this.scratch[0]);
                        this.scratch[0].normalize();
                        float dot = this.scratch[0].dot(this.openings[h]);
                        this.bestCost = dot;
                        // Pockets 1 and 4 need a dot above 0.8, every other pocket above 0.4.
                        if (dot <= 0.4F || h == 1 || h == 4) {
                            if (h != 1 && h != 4) {
                                continue;
                            }
                            if (dot <= 0.8F) {
                                continue;
                            }
                        }
                        // The aim point scratch[2] sits radius times distanceFactor beyond the
                        // ball on the side away from the pocket; scratch[3] is the unit direction
                        // from the cue ball to it.
                        this.scratch[0].scaleTo(radius * distanceFactor, this.scratch[1]);
                        this.scratch[1].addTo(this.balls[b].position, this.scratch[2]);
                        this.scratch[2].subtractTo(this.scratch[8], this.scratch[3]);
                        this.scratch[3].normalize();
                        float dot2 = this.scratch[3].dot(this.scratch[0]);
                        // dot2 is -1 for a dead-straight shot and rises toward 0 as the cut gets
                        // thinner; shots at -0.2 or above are refused, the most negative one wins,
                        // and both legs must be clear.
                        if (dot2 < -0.2F && dot2 < bestPowerScore && findBlocker(this.scratch[8], this.scratch[3], this.scratch[2], this.balls[b].position, this.scratch[0], this.pockets[h], b) == 0) {
                            bestPowerScore = dot2;
                            this.scratch[9].set(this.scratch[3]);
                            this.scratch[2].subtractTo(this.scratch[8], this.scratch[4]);
                            float dot3 = this.scratch[3].dot(this.scratch[4]);
                            this.balls[b].position.subtractTo(this.pockets[h], this.scratch[4]);
                            float dot4 = this.scratch[0].dot(this.scratch[4]);
                            // Power grows with the cue-to-aim distance dot3 plus the
                            // ball-to-pocket distance dot4, and with thinner cuts. Example: a
                            // straight shot with total distance 240 gives 192 + 256 = 448;
                            // anything above 800 is capped.
                            this.scratch[9].power = 192.0F + 256.0F * (dot3 + dot4) / 240.0F * (512.0F + 256.0F * dot2) / 256.0F;
                            if (this.scratch[9].power > 800.0F) {
                                this.scratch[9].power = 800.0F;
                            }
                        }
                    }
                }
            }
            if (bestPowerScore == 0.0F) {
                // No direct pot: every live ball gets intervals in all five modes, including balls
                // not in ballsOn, since any of them can block.
                fallback = true;
                for (int m = 0; m < 5; ++m) {
                    for (int b = 1; b < this.ballCount; ++b) {
                        if ((this.balls[b].flags & 0x2) == 0) {
                            this.computeAngles(b, m);
                        }
                    }
                }
                float farthest = 0.0F;
                int farthestBall = 0;
                int farthestMode = 0;
                // For each legal ball and mode, [cl, cr] starts as its full interval and is
                // narrowed by nearer balls, becoming empty when cl equals cr. The farthest legal
                // ball is remembered for the last resort.
                for (int ms = 0; ms < 5; ++ms) {
                    for (int b = 1; b < this.ballCount; ++b) {
                        if ((this.balls[b].flags & 0x2) == 0 && (ballsOn & 1 << b) != 0) {
                            int cl = this.leftAngles[ms][b];
                            int cr = this.rightAngles[ms][b];
                            float distance;
                            if ((distance = this.distances[ms][b]) > farthest) {
                                farthest = distance;
                                farthestBall = b;
                                farthestMode = ms;
                            }
                            for (int inner = 1; inner < this.ballCount && cl != cr; ++inner) {
                                if (b != inner && (this.balls[inner].flags & 0x2) == 0) {
                                    // cur starts at twice the mode and drops by the mode each
                                    // pass, so a mirrored target is tested against blockers in its
                                    // own mode and then in mode 0; for mode 0 the loop runs once.
                                    int cur = ms + ms;
                                    do {
                                        // Only a ball nearer than the target can hide it.
                                        if (distance > this.distances[cur -= ms][inner]) {
                                            // A blocker covering the whole interval, directly or
                                            // shifted by 4096, hides it. One whose left edge falls
                                            // inside cuts cr back to that edge; otherwise one
                                            // whose right edge falls inside moves cl up to it. A
                                            // blocker strictly inside therefore leaves only the
                                            // part below its left edge.
                                            if (this.leftAngles[cur][inner] > cl || this.rightAngles[cur][inner] < cr) {
                                                int left;
                                                int right;
                                                if (this.leftAngles[cur][inner] + 4096 <= cl && this.rightAngles[cur][inner] + 4096 >= cr) {
                                                    cl = cr;
                                                } else if (this.leftAngles[cur][inner] <= cl + 4096 && this.rightAngles[cur][inner] >= cr + 4096) {
                                                    cl = cr;
                                                } else if (this.leftAngles[cur][inner] < cl || this.leftAngles[cur][inner] > cr) {
                                                    if ((left = this.leftAngles[cur][inner]) + 4096 < cl || left + 4096 > cr) {
                                                        if (this.leftAngles[cur][inner] < cl + 4096 || this.leftAngles[cur][inner] > cr + 4096) {
                                                            if (this.rightAngles[cur][inner] < cl || this.rightAngles[cur][inner] > cr) {
                                                                if ((right = this.rightAngles[cur][inner]) + 4096 < cl || right + 4096 > cr) {
                                                                    if (this.rightAngles[cur][inner] >= cl + 4096 && this.rightAngles[cur][inner] <= cr + 4096) {
                                                                        cl = this.rightAngles[cur][inner] - 4096;
                                                                    }
                                                                } else {
                                                                    cl = this.rightAngles[cur][inner] + 4096;
                                                                }
                                                            } else {
                                                                cl = this.rightAngles[cur][inner];
                                                            }
                                                        } else {
                                                            cr = this.leftAngles[cur][inner] - 4096;
                                                        }
                                                    } else {
                                                        cr = this.leftAngles[cur][inner] + 4096;
                                                    }
                                                } else {
                                                    cr = this.leftAngles[cur][inner];
                                                }
                                            } else {
                                                cl = cr;
                                            }
                                        }
                                    } while (cur != 0 && cl != cr);
                                }
                            }
                            if (cl != cr) {
                                // Mirrored modes count a third of their width, and the integer
                                // division happens before the float: width 120 costs -15 direct
                                // and -5 mirrored, and widths under 8 cost 0, which becomes -1
                                // when nothing has been chosen yet.
                                int spread = cr - cl;
                                if (ms != 0) {
                                    spread /= 3;
                                }
                                float spreadCost = -spread / 8;
                                if (bestPowerScore == 0.0F && spreadCost >= 0.0F) {
                                    spreadCost = -1.0F;
                                }
                                if (spreadCost < bestPowerScore) {
                                    bestPowerScore = spreadCost;
                                    // Aims at the middle of the visible interval; power is 400
                                    // plus 64 per distance unit, so distance 3 gives 592 and 6.25
                                    // or more reaches the 800 cap.
                                    int mid = (cl + cr) / 2;
                                    this.scratch[9].x = (float) MathTables.sampleQuarterSine(1024 - mid) / 256.0F;
                                    this.scratch[9].y = (float) MathTables.sampleQuarterCosine(1024 - mid) / 256.0F;
                                    this.scratch[9].z = 0.0F;
                                    this.scratch[9].normalize();
                                    this.scratch[9].power = 400.0F + 128.0F * distance / 2.0F;
                                    if (this.scratch[9].power > 800.0F) {
                                        this.scratch[9].power = 800.0F;
                                    }
                                }
                            }
                        }
                    }
                }
                // Last resort when every interval is hidden: aim at the middle of the farthest
                // legal ball's full interval, with power 128 plus 2 per distance unit. With no
                // legal ball both indexes stay 0, whose entries computeAngles never fills, so they
                // read 0.
                if (bestPowerScore == 0.0F) {
                    bestPowerScore = -1.0F;
                    int mid = (this.leftAngles[farthestMode][farthestBall] + this.rightAngles[farthestMode][farthestBall]) / 2;
                    float p = this.distances[farthestMode][farthestBall];
                    this.scratch[9].x = (float) MathTables.sampleQuarterSine(1024 - mid) / 256.0F;
                    this.scratch[9].y = (float) MathTables.sampleQuarterCosine(1024 - mid) / 256.0F;
                    this.scratch[9].z = 0.0F;
                    this.scratch[9].power = 128.0F + 128.0F * p / 64.0F;
                    if (this.scratch[9].power > 800.0F) {
                        this.scratch[9].power = 800.0F;
                    }
                }
            }
        }
        if (bestPowerScore == 0.0F) {
            this.scratch[8].power = 0.0F;
        }
        // planShot reads this score; outside simple mode it is negative whenever a shot was
        // chosen.
        this.bestCost = bestPowerScore;
        // Puts back the cue position saved at entry.
        this.balls[0].position.set(this.scratch[8]);
        return 0;
    }

    /**
     * Try each candidate cue ball position and keep the one with the lowest cost
     */
    public final int planShot(int aiMode, int ballsOn, int seed, int difficulty, int flags) {
        // Any search cost is negative, so it beats the 0.1 start, but results marked fallback are
        // never kept.
        float bestScore = 0.1F;
        int bestAimIdx = 1;
        float bestShotScore = 0.0F;
        boolean bestIsFallback = true;
        Vec3 bestShotVec = new Vec3();
        // Each pass places the cue ball on one candidate spot; aimIdx indexes that pair's x value.
        for (int i = 0; i < 5; ++i) {
            boolean noOverlap = true;
            int aimIdx = i << 1;
            this.balls[0].position.x = this.aimPoints[aimIdx];
            this.balls[0].position.y = this.aimPoints[aimIdx + 1];
            for (int b = 1; b < this.ballCount; ++b) {
                // A spot overlapping any live ball is skipped and counts as a fallback.
                if ((this.balls[b].flags & 0x2) != 0 || this.balls[0].overlaps(this.balls[b]) == 0) {
                    continue;
                }
                noOverlap = false;
                break;
            }
            if (noOverlap) {
                this.searchShot(aiMode, ballsOn, difficulty);
                float score = this.bestCost;
                // bestIsFallback turns false once any searched spot yields a direct shot, and then
                // stays false.
                if (bestIsFallback) bestIsFallback = fallback;
                if (score < bestScore && !fallback) {
                    bestScore = score;
                    bestAimIdx = aimIdx;
                    bestShotVec.set(this.scratch[9]);
                }
            } else {
                fallback = true;
            }
        }
        // Only when a direct shot was kept are its spot and vector restored; otherwise balls[0]
        // stays on the last spot tried, scratch[9] holds whatever the last search left, and
        // fallback reflects the last pass.
        if (bestScore < 0.0F) {
            fallback = bestIsFallback;
            this.balls[0].position.x = this.aimPoints[bestAimIdx];
            this.balls[0].position.y = this.aimPoints[bestAimIdx + 1];
            this.scratch[9].set(bestShotVec);
        }
        return 0;
    }

    /**
     * Writes the cue placement and the chosen shot vector into the caller's vectors through set;
     * meaningful after planShot or searchShot.
     */
    public final void copyResult(Vec3 bestPosition, Vec3 bestEnd) {
        bestPosition.set(this.balls[0].position);
        bestEnd.set(this.scratch[9]);
    }

    /**
     * Strikes ball state 0 along scratch[9]'s x and y with its power; the remaining arguments are
     * 0.
     */
    public final void strikeCueBall() {
        Game.ballStates[0].strikeAlong(this.scratch[9].power, this.scratch[9].x, this.scratch[9].y, 0, 0, 0);
    }
}
