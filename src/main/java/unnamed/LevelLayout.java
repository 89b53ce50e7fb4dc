/*
 * Builds a level's starting layout and then grades lists of placement events against it.
 * setupLevel branches on mode. Mode 1 fills the point, color and link tables through buildLevel
 * and moves the pucks onto the points. Mode 3 writes anchor positions and Game values through
 * configureLevel and leaves no points or links. checkLinks stamps matching links with an order
 * number through tryLink and returns 0, 1 or 2. All state is static, so every instance shares one
 * layout, and restartLevel replays setupLevel with the stored level and mode.
 */
package unnamed;

public final class LevelLayout {
    private static final int POINT_CAP = 15;
    private static final int LINK_CAP = 16;
    // Each link occupies LINK_FIELDS ints: type, side, x, y, group, placed order (-1 while unplaced).
    private static final int LINK_FIELDS = 6;
    /**
     * points[i] is where actor i is placed in mode 1, and colors[i] is that actor's color index.
     * Entries at or past pointCount keep values from an earlier level.
     */
    private static Vec3[] points;
    private static int[] colors;
    private static int pointCount;
    /**
     * Flat link table with LINK_FIELDS ints per link, of which only the first linkCount links are
     * live. A link's order field holds the placedCount value at the moment it matched, so a lower
     * number means it was placed earlier.
     */
    private static int[] links;
    private static int linkCount;
    /**
     * Next order stamp handed out by checkLinks. The constructor and restartLevel zero it, but
     * setupLevel does not, so stamps keep counting across setupLevel calls.
     */
    private static int placedCount;
    /**
     * limit is the number of checkLinks calls allowed and shots is the number made so far. Mode 1
     * sets limit to 1, and mode 3 leaves it unchanged.
     */
    private static int limit;
    private static int shots;
    private static int level;
    private static int mode;
    /**
     * Kept from the last setupLevel call so that configureLevel, which takes only the level, can
     * reach the pucks.
     */
    private static Puck[] actors;

    /**
     * Resets the shared static state, so constructing a second instance also clears the layout
     * seen by existing ones.
     */
    public LevelLayout() {
        linkCount = 0;
        pointCount = 0;
        placedCount = 0;
        limit = 1;
        shots = 0;
        level = 0;
        mode = 0x1;
        LevelLayout.allocateArrays();
    }

    /**
     * Capacities are 15 points and 16 links of 6 ints each (96 ints). The largest buildLevel case
     * uses 11 points and 8 links.
     */
    private static void allocateArrays() {
        colors = new int[POINT_CAP];
        points = new Vec3[POINT_CAP];
        links = new int[LINK_CAP * LINK_FIELDS];
    }

    public static final int getPointCount() {
        return pointCount;
    }

    /**
     * Returns false for any mode other than 1 or 3, after level, mode, shots and actors have
     * already been overwritten. No bounds are checked, so actors must hold at least pointCount
     * entries in mode 1. In mode 3 it needs 17 entries for levels 0, 1, 2, 4 and 5, which touch
     * index 16.
     */
    public final boolean setupLevel(Puck[] actors, int level, int mode) {
        if (links == null) {
            LevelLayout.allocateArrays();
        }
        LevelLayout.level = level;
        LevelLayout.mode = mode;
        shots = 0;
        LevelLayout.actors = actors;
        switch (LevelLayout.mode) {
            // Rebuilding the tables also resets every link's order to -1 through setLink.
            case 0x1:
                this.buildLevel(LevelLayout.level);
                limit = 1;
                break;
            // configureLevel sets pointCount to 0, so the placement loop below does nothing in
            // this mode.
            case 0x3:
                LevelLayout.configureLevel(LevelLayout.level);
                break;
            default:
                return false;
        }
        // The loop skips index 0 when assigning colors, so actor 0 keeps its current color and
        // colors[0] is never passed to an actor.
        colors[0] = 0;
        int index = 0;
        // Each point i drives actor i. The actor is placed at the point's x and y with z at
        // -Game.RADIUS, then stopped, unspun and given flags 0. The point's own z is ignored.
        while (index < pointCount) {
            actors[index].setPositionCoords(LevelLayout.points[index].x, LevelLayout.points[index].y, -Game.RADIUS);
            actors[index].setVelocity(0.0f, 0.0f, 0.0f);
            actors[index].setSpin(0.0f, 0.0f);
            actors[index].radius = Game.RADIUS;
            actors[index].flags = 0;
            if (index != 0) {
                actors[index].setColorIndex(colors[index]);
            }
            ++index;
        }
        return true;
    }

    /**
     * setupLevel does not reset placedCount, so it is cleared here before the rebuild.
     * Game.pendingReset is cleared only after setupLevel returns.
     */
    public final void restartLevel(Puck[] actors) {
        placedCount = 0;
        shots = 0;
        this.setupLevel(actors, level, mode);
        Game.pendingReset = 0;
    }

    /**
     * values holds count triples (type, x, y), so count must not exceed values.length / 3. Returns
     * 0 when a rule is broken, or when the call was the last one allowed and links are still
     * missing. Returns 1 when links are missing and calls remain, and 2 when every link whose
     * group is not -1 is placed and no rule is broken. Stamps persist between calls, so each call
     * adds to earlier placements.
     */
    public final int checkLinks(int count, int[] values) {
        int result = 2;
        int tally = 0;
        int index = 0;
        while (index < count) {
            int x;
            int y;
            int type;
            int base = index * 3;
            type = values[base];
            x = values[base + 1];
            y = values[base + 2];
            // Each triple stamps at most one link: the first unplaced link in table order that
            // tryLink accepts, which takes the current placedCount as its order.
            int link = 0;
            while (link < linkCount) {
                if (LevelLayout.tryLink(link, placedCount, type, x, y)) {
                    ++placedCount;
                    break;
                }
                ++link;
            }
            ++index;
        }
        // Links with group 0 and side 1 must be placed in table order. previous stays -2 until the
        // first such link is seen. Example: orders 0 then 2 pass, and 2 then 0 fail. -1 then 0
        // fails because a placed link follows an unplaced one. 0 then -1 passes and sets previous
        // to -1.
        int previous = -2;
        int scan = 0;
        while (scan < linkCount) {
            int base = scan * LINK_FIELDS;
            int group = links[base + 4];
            int side = links[base + 1];
            if (group == 0 && side == 1) {
                int order = links[base + 5];
                if (previous != -2) {
                    if (previous == -1) {
                        if (order > previous) {
                            // These early returns leave shots unchanged.
                            return 0;
                        }
                    } else if (order < previous && order != -1) {
                        return 0;
                    }
                }
                previous = order;
            }
            ++scan;
        }
        // result stays 2 only if every link whose group is not -1 has been placed. The first
        // unplaced one drops it to 1.
        int check = 0;
        while (check < linkCount) {
            int base = check * LINK_FIELDS;
            int group = links[base + 4];
            int order = links[base + 5];
            if (group != -1 && order == -1) {
                result = 1;
                break;
            }
            ++check;
        }
        // These rule checks can still force 0 whatever the completion state.
        check = 0;
        while (check < linkCount) {
            int base = check * LINK_FIELDS;
            int side = links[base + 1];
            int group = links[base + 4];
            int order = links[base + 5];
            if (side != -1) {
                // links[base + 11] is the next link's order field. If the next link is placed with
                // an order no greater than this one's, the pair was placed out of sequence. An
                // unplaced link here has order -1 and cannot trip the test. The last link is
                // excluded by check < linkCount - 1.
                if (order >= links[base + 11] && (links[base + 11] != -1 && check < linkCount - 1)) {
                    result = 0;
                } else if (group == -1 && order != -1) {
                    int neighbor = check - 1;
                    int lower = -1;
                    while (neighbor >= 0 && lower == -1) {
                        int ptr = neighbor * LINK_FIELDS;
                        if (links[ptr + 1] == 1 && links[ptr + 4] != -1) {
                            lower = links[ptr + 5];
                        }
                        --neighbor;
                    }
                    neighbor = check + 1;
                    int upper = 0x7fffffff;
                    while (neighbor < linkCount && upper == 0x7fffffff) {
                        int ptr = neighbor * LINK_FIELDS;
                        if (links[ptr + 1] == 1 && links[ptr + 4] != -1 && links[ptr + 5] != -1) {
                            upper = links[ptr + 5];
                        }
                        ++neighbor;
                    }
                    if (order > lower && order < upper) {
                        result = 0;
                    }
                }
            } else if (group == -1 && order != -1) {
                result = 0;
            }
            ++check;
        }
        // shots counts every call that gets past the order check, including ones ending at 0 or 2.
        // Example: with limit 1, the first incomplete call gives remaining = 1 - 1 = 0, so it
        // returns 0 rather than 1.
        ++shots;
        if (result == 1) {
            int remaining = limit - shots;
            if (remaining < 1) {
                return 0;
            }
            return 1;
        }
        return result;
    }

    /**
     * On a match, writes count into the link's order field, and a link already stamped never
     * matches again. Type 1 links accept the two ends in either order. Other types need x to equal
     * the link's x and y to equal its y. When the link's y is -1, the event's y is not checked.
     * Example: a type 1 link (0, 2) accepts (1, 2, 0), since 2 equals the link's y and 0 equals
     * its x.
     */
    private static boolean tryLink(int index, int count, int type, int x, int y) {
        // Guards the table bounds; an index this large never matches.
        if (index >= LINK_CAP) {
            return false;
        }
        int base = index * LINK_FIELDS;
        int linkType = links[base];
        int linkX = links[base + 2];
        int linkY = links[base + 3];
        int current = links[base + 5];
        if (current != -1) {
            return false;
        }
        if (type != linkType) {
            return false;
        }
        if (linkX == -1) {
            if (linkY != x && linkY != y) {
                return false;
            }
        } else if (linkY == -1 && linkX != x && linkX != y) {
            return false;
        }
        if (x != linkX) {
            if (linkType != 1) {
                return false;
            }
            if (x != linkY && linkY != -1) {
                return false;
            }
        }
        if (linkY != -1 && y != linkY) {
            if (type != 1) {
                return false;
            }
            if (y != linkX) {
                return false;
            }
        }
        links[base + 5] = count;
        return true;
    }

    /**
     * Writes one link as unplaced (order -1). An index at or past LINK_CAP is silently dropped.
     */
    private static void setLink(int index, int type, int group, int x, int y, int side) {
        if (index >= LINK_CAP) {
            return;
        }
        int base = index * LINK_FIELDS;
        links[base] = type;
        links[base + 1] = side;
        links[base + 2] = x;
        links[base + 3] = y;
        links[base + 4] = group;
        links[base + 5] = -1;
    }

    /**
     * Fills points, colors and links for a mode 1 level, starting each table at index 0. Any level
     * other than 0 to 6 gets the default two-point layout. Each case sets colors 1 through
     * pointCount - 1, so every color the setup loop reads is freshly written.
     */
    private final void buildLevel(int level) {
        int pointIdx = 0;
        int linkIdx = 0;
        switch (level) {
            case 0x0: {
                points[pointIdx++] = new Vec3(-56.578125f, -115.625f, 0.0f);
                points[pointIdx++] = new Vec3(102.21875f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(107.6875f, 225.78125f, 0.0f);
                // setLink takes index, type, group, x, y, side, which differs from the storage
                // order type, side, x, y, group.
                LevelLayout.setLink(linkIdx++, 1, 0, 0, 1, 1);
                LevelLayout.setLink(linkIdx++, 3, 0, 1, 4, 1);
                LevelLayout.setLink(linkIdx++, 1, 0, 0, 2, 1);
                LevelLayout.setLink(linkIdx++, 3, 0, 2, 5, 1);
                colors[1] = 2;
                colors[2] = 7;
                break;
            }
            case 0x1: {
                points[pointIdx++] = new Vec3(-102.21875f, 115.625f, 0.0f);
                points[pointIdx++] = new Vec3(-102.21875f, 220.3125f, 0.0f);
                points[pointIdx++] = new Vec3(-91.28125f, 209.375f, 0.0f);
                points[pointIdx++] = new Vec3(-80.34375f, 198.4375f, 0.0f);
                points[pointIdx++] = new Vec3(-69.40625f, 187.5f, 0.0f);
                points[pointIdx++] = new Vec3(-58.46875f, 176.5625f, 0.0f);
                points[pointIdx++] = new Vec3(-47.53125f, 165.625f, 0.0f);
                points[pointIdx++] = new Vec3(-36.59375f, 154.6875f, 0.0f);
                LevelLayout.setLink(linkIdx++, 1, 0, 0, 7, 1);
                LevelLayout.setLink(linkIdx++, 3, 0, 1, 2, 1);
                // Group -1 links with side -1 make checkLinks return 0 as soon as one is placed.
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 2, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 3, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 4, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 5, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 6, -1);
                LevelLayout.setLink(linkIdx++, 3, -1, 0, -1, -1);
                colors[1] = 1;
                colors[2] = 2;
                colors[3] = 3;
                colors[4] = 4;
                colors[5] = 5;
                colors[6] = 6;
                colors[7] = 7;
                break;
            }
            case 0x2: {
                points[pointIdx++] = new Vec3(0.0f, 173.4375f, 0.0f);
                points[pointIdx++] = new Vec3(10.9375f, 173.4375f, 0.0f);
                points[pointIdx++] = new Vec3(107.6875f, 173.4375f, 0.0f);
                points[pointIdx++] = new Vec3(107.6875f, 162.5f, 0.0f);
                // This level's only link has group 0 but side -1. It counts toward completion but
                // takes no part in the group 0, side 1 order check.
                LevelLayout.setLink(linkIdx++, 3, 0, 2, 5, -1);
                colors[1] = 7;
                colors[2] = 5;
                colors[3] = 1;
                break;
            }
            case 0x3: {
                points[pointIdx++] = new Vec3(-102.21875f, -5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(0.0f, 5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(-84.86719f, 5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(-56.578125f, 5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(-28.289062f, 5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(-107.6875f, 5.46875f, 0.0f);
                points[pointIdx++] = new Vec3(0.0f, 115.625f, 0.0f);
                points[pointIdx++] = new Vec3(-84.86719f, 115.625f, 0.0f);
                points[pointIdx++] = new Vec3(-56.578125f, 115.625f, 0.0f);
                points[pointIdx++] = new Vec3(-28.289062f, 115.625f, 0.0f);
                points[pointIdx++] = new Vec3(-107.6875f, 115.625f, 0.0f);
                // Link 1 is the only link that counts toward completion. The group -1 links on
                // either side of it end the level at 0 if placed.
                LevelLayout.setLink(linkIdx++, 1, -1, 0, -1, -1);
                LevelLayout.setLink(linkIdx++, 4, 0, 0, 4, 1);
                LevelLayout.setLink(linkIdx++, 3, -1, 0, -1, -1);
                colors[1] = 1;
                colors[2] = 1;
                colors[3] = 1;
                colors[4] = 1;
                colors[5] = 1;
                colors[6] = 1;
                colors[7] = 1;
                colors[8] = 1;
                colors[9] = 1;
                colors[10] = 1;
                break;
            }
            case 0x4: {
                points[pointIdx++] = new Vec3(-107.6875f, 225.78125f, 0.0f);
                points[pointIdx++] = new Vec3(-107.6875f, -225.78125f, 0.0f);
                points[pointIdx++] = new Vec3(-60.15625f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-71.09375f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-82.03125f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-92.96875f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-103.90625f, 0.0f, 0.0f);
                LevelLayout.setLink(linkIdx++, 1, 0, 0, 1, 1);
                LevelLayout.setLink(linkIdx++, 3, 0, 1, 0, 1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 2, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 3, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 4, -1);
                LevelLayout.setLink(linkIdx++, 1, -1, 0, 5, -1);
                LevelLayout.setLink(linkIdx++, 2, -1, 0, 1, -1);
                LevelLayout.setLink(linkIdx++, 2, -1, 0, 2, -1);
                colors[1] = 1;
                colors[2] = 7;
                colors[3] = 7;
                colors[4] = 7;
                colors[5] = 7;
                colors[6] = 7;
                break;
            }
            case 0x5: {
                points[pointIdx++] = new Vec3(107.6875f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-91.28125f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-80.34375f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-69.40625f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-58.46875f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-47.53125f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-107.6875f, -225.78125f, 0.0f);
                points[pointIdx++] = new Vec3(-102.21875f, 0.0f, 0.0f);
                // With y = -1, these type 3 links match any type 3 event whose x is 6 or 7
                // respectively.
                LevelLayout.setLink(linkIdx++, 3, 0, 6, -1, -1);
                LevelLayout.setLink(linkIdx++, 3, 0, 7, -1, -1);
                LevelLayout.setLink(linkIdx++, 3, -1, 0, -1, -1);
                colors[1] = 7;
                colors[2] = 7;
                colors[3] = 7;
                colors[4] = 7;
                colors[5] = 7;
                colors[6] = 1;
                colors[7] = 1;
                break;
            }
            case 0x6: {
                points[pointIdx++] = new Vec3(0.0f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(102.21875f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-102.21875f, 10.9375f, 0.0f);
                LevelLayout.setLink(linkIdx++, 3, 0, 1, -1, -1);
                LevelLayout.setLink(linkIdx++, 3, 0, 2, -1, -1);
                LevelLayout.setLink(linkIdx++, 3, -1, 0, -1, -1);
                colors[1] = 3;
                colors[2] = 5;
                break;
            }
            default: {
                points[pointIdx++] = new Vec3(0.0f, 0.0f, 0.0f);
                points[pointIdx++] = new Vec3(-107.6875f, 0.0f, 0.0f);
                LevelLayout.setLink(linkIdx++, 2, 0, 0, -1, 1);
                LevelLayout.setLink(linkIdx++, 1, 0, 0, 1, 1);
                colors[1] = 7;
            }
        }
        // The counts come from the running indices, so a case can gain points or links without
        // other changes as long as it stays within POINT_CAP and LINK_CAP.
        pointCount = pointIdx;
        linkCount = linkIdx;
    }

    /**
     * Sets fixed anchor positions at z = -Game.RADIUS for actor 0 and a few higher-indexed actors,
     * and writes Game.bounds, Game.ballsOn and Game.startScores. It then gives flags 2 and
     * anchorPosition.z = Game.OFF_TABLE to actors from 1 up to just below the lowest other actor
     * placed in the same case. Levels outside 0 to 6 change only the counts.
     */
    private static void configureLevel(int level) {
        switch (level) {
            case 0x0: {
                actors[0].anchorPosition = new Vec3(-56.578125f, 225.78125f, -Game.RADIUS);
                actors[16].anchorPosition = new Vec3(-84.86719f, 57.8125f, -Game.RADIUS);
                Game.bounds[0] = 30;
                Game.bounds[1] = 30;
                Game.ballsOn = 268500992;
                Game.startScores[0] = 24;
                Game.startScores[1] = 7;
                // The loop edits each anchorPosition in place, so those actors must already hold
                // one. It stops below 16, the only other actor placed in this case.
                int index = 1;
                while (index < 16) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x1: {
                actors[0].anchorPosition = new Vec3(-107.6875f, -220.3125f, -Game.RADIUS);
                actors[14].anchorPosition = new Vec3(-56.578125f, -57.8125f, -Game.RADIUS);
                actors[15].anchorPosition = new Vec3(0.0f, 115.625f, -Game.RADIUS);
                actors[16].anchorPosition = new Vec3(-102.21875f, 220.3125f, -Game.RADIUS);
                Game.bounds[0] = 35;
                Game.bounds[1] = 35;
                Game.ballsOn = 268451840;
                Game.startScores[0] = 7;
                Game.startScores[1] = 24;
                int index = 1;
                while (index < 14) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x2: {
                actors[0].anchorPosition = new Vec3(-91.28125f, -220.3125f, -Game.RADIUS);
                actors[13].anchorPosition = new Vec3(21.875f, -220.3125f, -Game.RADIUS);
                actors[14].anchorPosition = new Vec3(102.21875f, -198.4375f, -Game.RADIUS);
                actors[16].anchorPosition = new Vec3(21.875f, 57.8125f, -Game.RADIUS);
                Game.bounds[0] = 48;
                Game.bounds[1] = 31;
                Game.ballsOn = 268443648;
                Game.startScores[0] = 2;
                Game.startScores[1] = 9;
                int index = 1;
                while (index < 13) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x3: {
                actors[0].anchorPosition = new Vec3(10.9375f, -5.46875f, -Game.RADIUS);
                actors[12].anchorPosition = new Vec3(91.28125f, 209.375f, -Game.RADIUS);
                actors[13].anchorPosition = new Vec3(56.578125f, -220.3125f, -Game.RADIUS);
                actors[14].anchorPosition = new Vec3(84.86719f, -209.375f, -Game.RADIUS);
                actors[15].anchorPosition = new Vec3(-56.578125f, 115.625f, -Game.RADIUS);
                Game.bounds[0] = 16;
                Game.bounds[1] = 40;
                Game.ballsOn = 268439552;
                Game.startScores[0] = 4;
                Game.startScores[1] = 16;
                int index = 1;
                while (index < 12) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x4: {
                actors[0].anchorPosition = new Vec3(0.0f, 209.11458f, -Game.RADIUS);
                actors[13].anchorPosition = new Vec3(102.21875f, -220.3125f, -Game.RADIUS);
                actors[14].anchorPosition = new Vec3(56.578125f, 115.625f, -Game.RADIUS);
                actors[15].anchorPosition = new Vec3(56.578125f, -115.625f, -Game.RADIUS);
                actors[16].anchorPosition = new Vec3(0.0f, 192.70833f, -Game.RADIUS);
                Game.bounds[0] = 26;
                Game.bounds[1] = 35;
                Game.ballsOn = 268443648;
                Game.startScores[0] = 20;
                Game.startScores[1] = 8;
                int index = 1;
                while (index < 13) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x5: {
                actors[0].anchorPosition = new Vec3(107.6875f, 220.3125f, -Game.RADIUS);
                actors[15].anchorPosition = new Vec3(107.6875f, 203.90625f, -Game.RADIUS);
                actors[13].anchorPosition = new Vec3(-102.21875f, -173.4375f, -Game.RADIUS);
                actors[10].anchorPosition = new Vec3(107.6875f, 192.96875f, -Game.RADIUS);
                actors[16].anchorPosition = new Vec3(0.0f, 187.5f, -Game.RADIUS);
                Game.bounds[0] = 40;
                Game.bounds[1] = 35;
                Game.ballsOn = 536872958;
                Game.startScores[0] = 4;
                Game.startScores[1] = 1;
                // Actor 10 is placed above, so the off-table loop in this case stops at 10.
                int index = 1;
                while (index < 10) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
            case 0x6: {
                actors[0].anchorPosition = new Vec3(-102.21875f, -110.15625f, -Game.RADIUS);
                actors[15].anchorPosition = new Vec3(-107.6875f, -126.5625f, -Game.RADIUS);
                Game.bounds[0] = 44;
                Game.bounds[1] = 58;
                Game.ballsOn = 268468224;
                Game.startScores[0] = 10;
                Game.startScores[1] = 0;
                int index = 1;
                while (index < 15) {
                    actors[index].flags = 2;
                    actors[index].anchorPosition.z = Game.OFF_TABLE;
                    ++index;
                }
                break;
            }
        }
        // With both counts at 0, checkLinks finds no links to match or check and returns 2.
        pointCount = 0;
        linkCount = 0;
    }
}
