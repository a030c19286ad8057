/*
 * Holds one save slot's progress in three game modes and moves it to and from record storage.
 * Per-course progress lives in byte arrays and fields. The details of one course run live in the
 * stack's top entry: a TimeRecord when Game.gameMode is 2, otherwise a ScoreRecord. Most accessors
 * cast that entry by mode. Game's static mode, course, level, clock and par tables steer many
 * methods. The save and load pairs share Storage's static buffer and position, and each reader
 * must read fields in exactly the order its writer wrote them.
 */
package unnamed;

/**
 * Per-slot player profile. The three-element arrays are indexed by Game.selectedCourse, 0..2, and
 * 100 marks a level or state field as unset. Records per slot: the profile record is slot+4, list
 * records are 8 + slot*12 + zone*3 + row, and limit records are 0x35 + slot*12 + zone*3 + row. For
 * slot 1 that gives record 5, lists 20..31 and limits 65..76.
 */
public final class Pet
{
    private Config settings;

    public byte resumeCourse;
    public byte newGameCourse;
    public byte practiceCourse;
    public byte practiceUnlocked;
    /**
     * Zeroed whenever pushRecord builds a score entry, and stored with the profile.
     */
    public byte sickness;
    /**
     * Per-course value zeroed whenever pushRecord builds a time entry.
     */
    public byte[] fatigue;
    /**
     * Mode 1's level per course, written by pushRecord. It resets to 0 for every course, whereas
     * newGameHoles and practiceHoles reset to 100 except on course 0.
     */
    public byte[] resumeHoles;
    public byte[] newGameHoles;
    public byte[] practiceHoles;
    /**
     * Mode 0 keeps its award here; other modes keep theirs in the score entry.
     */
    public byte award;
    /**
     * The best* fields are scratch copies of a limit record. loadLimits fills them and saveLimits
     * restores the defaults: 100 for scores, and zero parts for a time that isn't there.
     */
    public short bestMillis;
    public byte bestSeconds;
    public byte bestMinutes;
    public int bestStrokes;
    public byte bestParTotal;
    public byte bestCourseMedal;
    public String name;
    /**
     * Chooses the record numbers and, with Game.bypassEnterName, the default name.
     */
    byte slot;
    public boolean allUnlocked;
    public boolean awake;
    public boolean washed;
    public boolean healthy;
    public boolean playedToday;
    public boolean fedToday;
    public byte mood;
    public boolean saved;
    /** True once a name was accepted for this slot; kept in the settings record. */
    public boolean inUse;
    /**
     * Whether the last loadSlot found its record; isCourseUnlocked reads this in mode 1.
     */
    private boolean loaded;
    /**
     * Its top entry is the run being played or loaded, and the getters below read it through peek.
     */
    public EntryStack stack;

    public Pet(byte slotIndex)
    {
        slot = slotIndex;

        if (settings == null)
            settings = new Config();

        resumeHoles = new byte[3];
        newGameHoles = new byte[3];
        practiceHoles = new byte[3];
        fatigue = new byte[3];

        settings.width = 40;
        settings.height = 40;
        stack = new EntryStack(1);
        awake = true;
        // reset fills the four arrays allocated above, so it has to come after them.
        reset();
    }

    /**
     * Returns the profile to a fresh state in memory only. Storage and the stack are left as they
     * are.
     */
    final void reset()
    {
        saved = false;
        inUse = false;
        sickness = 0;
        fill(fatigue, (byte) 0);
        newGameCourse = 0;
        practiceCourse = 0;
        practiceUnlocked = 0;
        resumeCourse = 0;
        award = 100;
        fill(resumeHoles, (byte) 0);
        // 100 leaves each course's level unset. The lines below give course 0 level 0, so the
        // first course starts open.
        fill(newGameHoles, (byte) 100);
        fill(practiceHoles, (byte) 100);

        newGameHoles[0] = 0;
        practiceHoles[0] = 0;
        // With bypassEnterName on, slot must be 0..3.
        name = Game.bypassEnterName ? new String[]{"Buster", "Jack", "Blossom", "Bob"}[slot] : "new profile";

        allUnlocked = false;
        awake = true;
        washed = true;
        playedToday = true;
        healthy = true;
        fedToday = true;

        // 100 means no best score here, the same default that loadLimits and saveLimits use.
        bestStrokes = 100;
        bestParTotal = 100;
        bestCourseMedal = 100;
        loaded = false;
        mood = 0;
    }

    /**
     * Every field at 100 marks an empty score record. getLastIndex, updateTotals and saveSlot
     * treat lastIndex 100 as unset.
     */
    private static void clearScores(ScoreRecord state)
    {
        if (state != null) {
            state.lastIndex = 100;
            state.strokeTotal = 100;
            state.overParTotal = 100;
            state.parTotal = 100;
            state.courseMedal = 100;
            state.award = 100;
            fill(state.holeMedals, (byte) 100);
            fill(state.holeStrokes, (byte) 100);
            fill(state.holeOverPar, (byte) 100);
        }
    }

    /**
     * Empties a time entry: lastIndex becomes 100 and every time part zero. saveLimits never
     * stores an all-zero end time.
     */
    private static void clearTimes(TimeRecord state)
    {
        if (state != null) {
            state.lastIndex = 100;
            fill(state.splitSeconds, (byte) 0);
            fill(state.splitMinutes, (byte) 0);

            short[] ids = state.splitMillis;
            for (int i = 0; i < ids.length; i++)
                ids[i] = 0;

            state.savedMillis = 0;
            state.savedSeconds = 0;
            state.savedMinutes = 0;
            state.lastMillis = 0;
            state.lastSeconds = 0;

            state.lastMinutes = 0;
            state.elapsedMillis = 0;
            state.elapsedSeconds = 0;
            state.elapsedMinutes = 0;
            state.markMillis = 0;
            state.markSeconds = 0;
            state.markMinutes = 0;
            state.endMillis = 0;
            state.endSeconds = 0;
            state.endMinutes = 0;
        }
    }

    private static void fill(byte[] arr, byte val)
    {
        for (int i = 0; i < arr.length; i++)
            arr[i] = val;
    }

    /**
     * Replaces the top entry with a new one that keeps the first value entries of the current one.
     * The current entry must exist, and value must fit the entry arrays. Mode 2 builds a time
     * entry; any other mode builds a score entry.
     */
    public final void pushRecord(byte value) {
        TimeRecord timeEntry;
        ScoreRecord scoreEntry;

        if (Game.gameMode != 2) {
            scoreEntry = new ScoreRecord();
            clearScores(scoreEntry);
            int course = Game.selectedCourse;

            // The current entry is read before the pop below, so its first value holes survive the
            // replacement.
            ScoreRecord current = (ScoreRecord) stack.peek();
            // Mode 3 updates neither hole array.
            if (Game.gameMode == 0)
                newGameHoles[course] = value;
            else if (Game.gameMode == 1)
                resumeHoles[course] = value;

            // lastIndex becomes the hole reached. updateTotals later sums holes 0..lastIndex.
            scoreEntry.lastIndex = value;
            sickness = 0;

            // Copies holes 0..value-1 and leaves the rest at 100. Example: value 3 keeps holes 0,
            // 1 and 2.
            for (int i = 0; i < value; i++) {
                scoreEntry.holeStrokes[i] = current.holeStrokes[i];
                scoreEntry.holeOverPar[i] = current.holeOverPar[i];
                scoreEntry.holeMedals[i] = current.holeMedals[i];
            }

            // Pop and insert at 0 put the new entry where peek finds it, in place of the old one.
            stack.pop();
            stack.insert(0, scoreEntry);
        } else {
            timeEntry = new TimeRecord();
            clearTimes(timeEntry);
            int course = Game.selectedCourse;

            TimeRecord currentTimeEntry = (TimeRecord) stack.peek();
            practiceHoles[course] = value;
            fatigue[course] = 0;
            timeEntry.lastIndex = value;

            for (int i = 0; i < timeEntry.lastIndex; i++) {
                timeEntry.splitMinutes[i] = currentTimeEntry.splitMinutes[i];
                timeEntry.splitMillis[i] = currentTimeEntry.splitMillis[i];
                timeEntry.splitSeconds[i] = currentTimeEntry.splitSeconds[i];
            }

            // Up to hole 8 the game clock is the end time as it stands. After that, the clock's
            // combineTime value is added to the elapsed time carried over from the current entry
            // and split back. If splitTime returns null, the end time stays zero.
            if (value <= 8) {
                timeEntry.endMinutes = (byte) Game.minutes;
                timeEntry.endMillis = (short) Game.millis;
                timeEntry.endSeconds = (byte) Game.seconds;
            } else {
                timeEntry.elapsedMinutes = currentTimeEntry.elapsedMinutes;
                timeEntry.elapsedMillis = currentTimeEntry.elapsedMillis;
                timeEntry.elapsedSeconds = currentTimeEntry.elapsedSeconds;

                int[] converted = Game.splitTime(
                    Game.combineTime((byte) Game.minutes, (byte) Game.seconds, (short) Game.millis) +
                    Game.combineTime(timeEntry.elapsedMinutes, timeEntry.elapsedSeconds, timeEntry.elapsedMillis)
                );

                if (converted != null) {
                    timeEntry.endMinutes = (byte) converted[0];
                    timeEntry.endSeconds = (byte) converted[1];
                    timeEntry.endMillis = (short) converted[2];
                }
            }

            stack.pop();
            stack.insert(0, timeEntry);
        }
    }

    /**
     * The top entry must exist and be a ScoreRecord, or the dereference or cast throws.
     */
    public final boolean isEmpty()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state.strokeTotal <= 0;
    }

    /**
     * Recomputes the totals from the per-hole arrays and skips holes still at 100. lastIndex
     * becomes at least Game.level, with 100 treated as 0. Example: lastIndex 100, Game.level 2 and
     * strokes 3, 4, 100 give lastIndex 2 and strokeTotal 7.
     */
    public final void updateTotals(ScoreRecord state) {
        if (state != null) {
            if (state.lastIndex == 100)
                state.lastIndex = 0;

            if (state.lastIndex < Game.level)
                state.lastIndex = Game.level;

            state.overParTotal = 0;
            state.parTotal = 0;
            state.strokeTotal = 0;

            for (int i = 0; i <= state.lastIndex; i++) {
                if (state.holeOverPar[i] != 100)
                    state.overParTotal += state.holeOverPar[i];

                if (state.holeStrokes[i] != 100)
                    state.strokeTotal += state.holeStrokes[i];
            }

            // Below level 9 only the first 9 pars count; otherwise all levelCount pars do.
            if (getLevel() < 9) {
                for (int i = 0; i < 9; i++)
                    state.parTotal += Game.levelPars[i];
            } else {
                for (int i = 0; i < Game.levelCount; i++)
                    state.parTotal += Game.levelPars[i];
            }
        }
    }

    /**
     * Fills out with the end time's minutes, seconds and milliseconds; an array shorter than 3
     * comes back unchanged. At level 9 the end time is recomputed and stored as a side effect.
     * With no entry, the game clock is used.
     */
    public final int[] getEndTime(int[] out) {
        if (out == null || out.length < 3)
            return out;

        TimeRecord state = (TimeRecord) stack.peek();

        if (state != null) {
            if (Game.level == 9) {
                int[] updated = Game.splitTime(
                    Game.combineTime((byte) Game.minutes, (byte) Game.seconds, (short) Game.millis) +
                    Game.combineTime(state.elapsedMinutes, state.elapsedSeconds, state.elapsedMillis)
                );

                if (updated != null) {
                    state.endMinutes = (byte) updated[0];
                    state.endSeconds = (byte) updated[1];
                    state.endMillis = (short) updated[2];
                }
            }

            out[0] = state.endMinutes;
            out[1] = state.endSeconds;
            out[2] = state.endMillis;
        } else {
            out[0] = Game.minutes;
            out[1] = Game.seconds;
            out[2] = Game.millis;
        }

        return out;
    }

    /**
     * Copies split index of the top time entry into out as minutes, seconds and milliseconds.
     * index must be within the split arrays. out is left untouched when it is shorter than 3 or no
     * entry exists.
     */
    public final int[] getSplitTime(int[] out, byte index)
    {
        if (out != null && out.length >= 3) {
            TimeRecord state = (TimeRecord) stack.peek();
            if (state != null) {
                out[0] = state.splitMinutes[index];
                out[1] = state.splitSeconds[index];
                out[2] = state.splitMillis[index];
            }
        }

        return out;
    }

    /**
     * Same shape as getSplitTime, for the mark time. computeElapsed and saveCurrent copy this time
     * into the saved and last times.
     */
    public final int[] getMarkTime(int[] out)
    {
        if (out != null && out.length >= 3) {
            TimeRecord state = (TimeRecord) stack.peek();
            if (state != null) {
                out[0] = state.markMinutes;
                out[1] = state.markSeconds;
                out[2] = state.markMillis;
            }
        }

        return out;
    }

    /**
     * Only saveCurrent and loadSlot set the last time.
     */
    public final int[] getLastTime(int[] out)
    {
        if (out != null && out.length >= 3) {
            TimeRecord state = (TimeRecord) stack.peek();
            if (state != null) {
                out[0] = state.lastMinutes;
                out[1] = state.lastSeconds;
                out[2] = state.lastMillis;
            }
        }

        return out;
    }

    /**
     * Fills out in place and returns nothing. computeElapsed and loadSlot set the saved time.
     */
    public final void readSavedTime(int[] out)
    {
        if (out != null && out.length >= 3) {
            TimeRecord state = (TimeRecord) stack.peek();
            if (state != null) {
                out[0] = state.savedMinutes;
                out[1] = state.savedSeconds;
                out[2] = state.savedMillis;
            }
        }
    }

    /**
     * Copies the mark into the saved time, then sets elapsed to the game clock minus the mark,
     * both measured as combineTime values. A mark later than the clock gives zero instead of a
     * negative time.
     */
    public final void computeElapsed()
    {
        TimeRecord p = (TimeRecord) stack.peek();
        if (p != null) {
            p.savedMinutes = p.markMinutes;
            p.savedSeconds = p.markSeconds;
            p.savedMillis = p.markMillis;
        }

        // The stack hasn't changed since the first peek, so this is the same entry.
        p = (TimeRecord) stack.peek();
        if (p != null) {
            long maxTime = Game.combineTime(p.markMinutes, p.markSeconds, p.markMillis);
            long baseTime = Game.combineTime((byte) Game.minutes, (byte) Game.seconds, (short) Game.millis);

            if (maxTime <= baseTime) {
                long diff = baseTime - maxTime;
                int[] parts = Game.splitTime(diff);

                if (parts != null) {
                    p.elapsedMinutes = (byte) parts[0];
                    p.elapsedSeconds = (byte) parts[1];
                    p.elapsedMillis = (short) parts[2];
                }
            } else {
                p.elapsedMinutes = 0;
                p.elapsedSeconds = 0;
                p.elapsedMillis = 0;
            }
        }
    }

    /**
     * Copies the mark time into the last time of the top time entry; nothing else changes.
     */
    public final void saveCurrent()
    {
        TimeRecord p = (TimeRecord) stack.peek();
        if (p != null) {
            p.lastMinutes = p.markMinutes;
            p.lastSeconds = p.markSeconds;
            p.lastMillis = p.markMillis;
        }
    }

    /**
     * In mode 1 or 3 an allUnlocked profile reports 17; any other mode reports 0.
     */
    public final byte getLevel()
    {
        // Modes 1 and 3 read newGameHoles as well, not resumeHoles, so their level follows
        // new-game progress.
        if (Game.gameMode == 2)
            return practiceHoles[Game.selectedCourse];

        if (Game.gameMode == 0)
            return newGameHoles[Game.selectedCourse];

        if (Game.gameMode == 1 || Game.gameMode == 3)
            if (!allUnlocked)
                return newGameHoles[Game.selectedCourse];
            else
                return 17;

        return 0;
    }

    /**
     * Parallels getLevel for course indexes: practiceUnlocked in mode 2, newGameCourse in modes 0,
     * 1 and 3, or 2 (the last of the three courses) when allUnlocked in modes 1 and 3, and 0
     * otherwise.
     */
    public final byte getLastOpenCourse()
    {
        if (Game.gameMode == 2)
            return practiceUnlocked;

        if (Game.gameMode == 0)
            return newGameCourse;

        if (Game.gameMode == 1 || Game.gameMode == 3)
            if (!allUnlocked)
                return newGameCourse;
            else
                return 2;

        return 0;
    }

    /**
     * Pops the current entry before loading, so a load that finds no record leaves the stack
     * without it. Case 0 is valid when newGameCourse is nonzero or bestCourseMedal is no longer
     * 100. Case 1 needs a loaded slot whose strokeTotal is not 100. Case 2 needs practiceCourse
     * nonzero or a nonzero stored time. Other modes return false.
     */
    public final boolean isCourseUnlocked(byte listIndex)
    {
        boolean valid = false;

        popEntry();

        switch (Game.gameMode) {
            case 0:
                // Modes 0 and 2 read limit records into the best fields; mode 1 loads the run
                // record onto the stack.
                loadLimits(Game.gameMode, listIndex);

                if (newGameCourse == 0) {
                    if (bestCourseMedal == 100) {
                        valid = false;
                    } else {
                        valid = true;
                    }
                } else {
                    valid = true;
                }
                break;
            case 1:
                loadSlot(Game.gameMode, listIndex);
                if (loaded) {
                    if (getSavedStrokeTotal() == 100) {
                        valid = false;
                    } else {
                        valid = true;
                    }
                } else {
                    valid = false;
                }
                break;
            case 2:
                loadLimits(Game.gameMode, listIndex);
                if (practiceCourse == 0) {
                    // The three parts are added without scaling, and the sum is only compared with
                    // zero.
                    long secs = bestMinutes + bestSeconds + bestMillis;
                    if (secs == 0) {
                        valid = false;
                    } else {
                        valid = true;
                    }
                } else {
                    valid = true;
                }
                break;
        }

        return valid;
    }

    /**
     * Inserts a fresh cleared entry when the stack is empty: a TimeRecord in mode 2, a ScoreRecord
     * otherwise. An existing entry stays, even if its type no longer matches the mode.
     */
    public final void ensureEntry() {
        if (!stack.hasEntries()) {
            if (Game.gameMode == 2) {
                stack.insert(0, new TimeRecord());
                clearTimes((TimeRecord) stack.peek());
            } else {
                stack.insert(0, new ScoreRecord());
                clearScores((ScoreRecord) stack.peek());
            }
        }
    }

    /**
     * The casts only check the type, and the entry comes back as a Record in either case. In mode
     * 2 a ScoreRecord on top makes the cast throw, as does a TimeRecord in other modes. An empty
     * stack gives null.
     */
    public final Record currentEntry()
    {
        if (stack.hasEntries())
            if (Game.gameMode == 2)
                return (TimeRecord) stack.peek();
            else
                return (ScoreRecord) stack.peek();
        return null;
    }

    /**
     * Callers such as isCourseUnlocked pop before a load inserts a new entry.
     */
    public final void popEntry()
    {
        stack.pop();
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Index 0 reads newGameHoles, 1 resumeHoles and 2 practiceHoles, at the row kept in
     * newGameCourse, resumeCourse or practiceCourse; that row must be 0..2. Other indexes leave out
     * untouched.
     */
    public final void copyValues(byte index, byte[] out)
    {
        if (out == null || out.length < 2)
            return;

        switch (index) {
            case 0:
                out[0] = newGameCourse;
                out[1] = newGameHoles[newGameCourse];
                break;

            case 2:
                out[0] = practiceCourse;
                out[1] = practiceHoles[practiceCourse];
                break;

            case 1:
                out[0] = resumeCourse;
                out[1] = resumeHoles[resumeCourse];
                break;
        }
    }

    /**
     * Returns the strokes on hole Game.level, which must be a valid index, or 100 when no entry
     * exists.
     */
    public final byte getHoleStrokes()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? state.holeStrokes[Game.level] : (byte) 100;
    }

    /**
     * Works for either entry type through Record. An unset value (100) and a missing entry both
     * give 0.
     */
    public final byte getLastIndex()
    {
        Record base = (Record) stack.peek();
        return base != null && base.lastIndex != 100 ? base.lastIndex : 0;
    }

    public final int getStrokeTotal()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? state.strokeTotal : 100;
    }

    /**
     * Same as getStrokeTotal. isCourseUnlocked calls it right after loadSlot, so the top is the
     * entry just loaded.
     */
    public final int getSavedStrokeTotal()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? state.strokeTotal : 100;
    }

    public final byte getHoleMedal(byte idx)
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? state.holeMedals[idx] : (byte) 100;
    }

    public final byte getCourseMedal()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? state.courseMedal : (byte) 100;
    }

    /**
     * In mode 0 the award lives in the profile's own award field rather than in the state; setAward
     * mirrors this.
     */
    public final byte getAward()
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        return state != null ? (Game.gameMode == 0 ? award : state.award) : (byte) 100;
    }

    /**
     * Does nothing when no entry exists, even in mode 0 where the entry itself isn't written.
     */
    public final void setAward(byte value)
    {
        ScoreRecord state = (ScoreRecord) stack.peek();
        if (state != null) {
            if (Game.gameMode == 0) {
                award = value;
            } else {
                state.award = value;
            }
        }
    }

    /**
     * Deletes the profile record and all 12 list and 12 limit records for this slot: 4 zones of 3
     * rows each.
     */
    public final void deleteAll()
    {
        int profileRecord = slot + 4;
        int listStart = 8 + (slot << 2) * 3;

        // Records are only deleted; the in-memory fields keep their values.
        Storage.deleteRecord(profileRecord);

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                Storage.deleteRecord(listStart + i * 3 + j);
                Storage.deleteRecord(0x35 + (slot << 2) * 3 + i * 3 + j);
            }
        }
    }

    /**
     * Deletes the profile record and the records of zone index, resets that zone's levels, then
     * rewrites the profile record through saveState. Zone 1 keeps its limit records. Any other
     * index only rewrites the profile record.
     */
    public final void resetSlot(int index)
    {
        int profileRecord = slot + 4;
        int listStart = 8 + (slot << 2) * 3;

        Storage.deleteRecord(profileRecord);

        switch (index) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    Storage.deleteRecord(0x35 + (slot << 2) * 3 + index * 3 + i);
                    newGameHoles[i] = 100;
                }
                // Course 0 reopens at level 0, as in reset.
                newGameHoles[0] = 0;
                newGameCourse = 0;
                award = 100;
                break;

            case 1:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    // Mode 1's levels go back to 0 for every course, not 100.
                    resumeHoles[i] = 0;
                }
                resumeCourse = 0;
                break;

            case 2:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    Storage.deleteRecord(0x35 + (slot << 2) * 3 + index * 3 + i);
                    practiceHoles[i] = 100;
                }
                practiceCourse = 0;
                practiceHoles[0] = 0;
                break;
        }

        // saveState also stores the current Game.gameMode and sets saved.
        saveState();
    }

    /**
     * Field order must match saveState exactly. The stored mode is read past, so the mode being
     * played is kept. With no record, every field keeps its value.
     */
    public final void loadFromStorage() {
        // The readers share Storage's static position, so it must be back at 0 before each record.
        Storage.readPos = 0;
        Storage.readBuffer = Storage.loadRecord(slot + 4);

        if (Storage.readBuffer != null) {
            name = Storage.readString();
            mood = Storage.readByte();
            Storage.readByte();
            resumeCourse = Storage.readByte();
            newGameCourse = Storage.readByte();
            practiceCourse = Storage.readByte();
            practiceUnlocked = Storage.readByte();

            for (int i = 0; i < 3; i++) {
                resumeHoles[i] = Storage.readByte();
                newGameHoles[i] = Storage.readByte();
                practiceHoles[i] = Storage.readByte();
                fatigue[i] = Storage.readByte();
            }

            award = Storage.readByte();
            sickness = Storage.readByte();
            allUnlocked = Storage.readBoolean();
            awake = Storage.readBoolean();
            washed = Storage.readBoolean();
            playedToday = Storage.readBoolean();
            healthy = Storage.readBoolean();
            fedToday = Storage.readBoolean();
            saved = Storage.readBoolean();
        }
    }

    /**
     * Writes the game-wide settings record 0: the current profile, sound, vibration and which
     * slots are in use.
     */
    public final void saveSettings()
    {
        Storage.writePos = 0;
        // Sized for the seven fields written: the profile, two switches and four in-use flags.
        Storage.writeBuffer = new byte[7];
        Storage.writeByte(Game.currentProfile);
        Storage.writeBoolean(MusicPlayer.enabled);
        Storage.writeBoolean(Game.feedbackEnabled);

        // Reads profiles 0..3, so all four must exist.
        for (int i = 0; i < 4; i++)
            Storage.writeBoolean(Game.profiles[i].inUse);

        Storage.saveRecord(0, Storage.writeBuffer);
    }

    /**
     * Writes the profile to record slot+4 in the order loadFromStorage reads it back.
     */
    public final void saveState()
    {
        // Set before writing, so the stored copy always reads true.
        saved = true;

        // 27 covers the 20 byte fields and 7 flags written below; name.length() + 2 is allowed for
        // the name.
        int len = 27 + name.length() + 2;

        Storage.writePos = 0;
        Storage.writeBuffer = new byte[len];

        Storage.writeString(name);
        Storage.writeByte(mood);
        Storage.writeByte(Game.gameMode);
        Storage.writeByte(resumeCourse);
        Storage.writeByte(newGameCourse);
        Storage.writeByte(practiceCourse);
        Storage.writeByte(practiceUnlocked);

        for (int i = 0; i < 3; i++) {
            Storage.writeByte(resumeHoles[i]);
            Storage.writeByte(newGameHoles[i]);
            Storage.writeByte(practiceHoles[i]);
            Storage.writeByte(fatigue[i]);
        }

        Storage.writeByte(award);
        Storage.writeByte(sickness);
        Storage.writeBoolean(allUnlocked);
        Storage.writeBoolean(awake);
        Storage.writeBoolean(washed);
        Storage.writeBoolean(playedToday);
        Storage.writeBoolean(healthy);
        Storage.writeBoolean(fedToday);
        Storage.writeBoolean(saved);
        Storage.saveRecord(slot + 4, Storage.writeBuffer);
    }

    /**
     * Reads the list record for zone and row and inserts it on top of the stack: a TimeRecord for
     * zone 2, a ScoreRecord otherwise. Nothing is popped here, so callers pop first. Only entries
     * 0..lastIndex are read, which matches what saveSlot writes.
     */
    public final void loadSlot(int zone, int row)
    {
        int slotBase = (slot << 2) * 3;
        int idx = 8 + slotBase + zone * 3 + row;
        if (idx == -1)
            return;

        Storage.readPos = 0;
        Storage.readBuffer = Storage.loadRecord(idx);

        if (Storage.readBuffer != null) {
            if (zone == 2) {
                TimeRecord timeEntry = new TimeRecord();
                timeEntry.markMillis = Storage.readShort();
                timeEntry.markSeconds = Storage.readByte();
                timeEntry.markMinutes = Storage.readByte();
                timeEntry.lastIndex = Storage.readByte();
                timeEntry.lastMillis = Storage.readShort();
                timeEntry.lastSeconds = Storage.readByte();
                timeEntry.lastMinutes = Storage.readByte();
                timeEntry.savedMillis = Storage.readShort();
                timeEntry.savedSeconds = Storage.readByte();
                timeEntry.savedMinutes = Storage.readByte();

                // Time loads take Game.level from the row's practice hole.
                Game.level = practiceHoles[row];

                // saveSlot never writes an entry whose lastIndex is 100, so this loop covers only
                // stored splits.
                for (int i = 0; i <= timeEntry.lastIndex; i++) {
                    timeEntry.splitMillis[i] = Storage.readShort();
                    timeEntry.splitSeconds[i] = Storage.readByte();
                    timeEntry.splitMinutes[i] = Storage.readByte();
                }

                timeEntry.elapsedMillis = Storage.readShort();
                timeEntry.elapsedSeconds = Storage.readByte();
                timeEntry.elapsedMinutes = Storage.readByte();
                timeEntry.endMillis = Storage.readShort();
                timeEntry.endSeconds = Storage.readByte();
                timeEntry.endMinutes = Storage.readByte();

                stack.insert(0, timeEntry);
                loaded = true;
            } else {
                ScoreRecord scoreEntry = new ScoreRecord();
                scoreEntry.strokeTotal = Storage.readInt();
                scoreEntry.overParTotal = Storage.readInt();
                scoreEntry.parTotal = Storage.readByte();
                scoreEntry.lastIndex = Storage.readByte();
                scoreEntry.courseMedal = Storage.readByte();
                scoreEntry.award = Storage.readByte();

                for (int i = 0; i <= scoreEntry.lastIndex; i++) {
                    scoreEntry.holeMedals[i] = Storage.readByte();
                    scoreEntry.holeStrokes[i] = Storage.readByte();
                    scoreEntry.holeOverPar[i] = Storage.readByte();
                }

                stack.insert(0, scoreEntry);
                loaded = true;
            }
        } else {
            // When the record is missing, Game.level goes to 0 and the stack is left as it was.
            Game.level = 0;
            loaded = false;
        }
    }

    /**
     * Writes the top entry in the field order loadSlot reads. No entry, or one still at lastIndex
     * 100, writes nothing. The entry's size field must cover the lastIndex + 1 splits or holes
     * written.
     */
    public final void saveSlot(int zone, int row) {
        if (zone == 2) {
            TimeRecord timeEntry = (TimeRecord) stack.peek();
            if (timeEntry != null && timeEntry.lastIndex != 100) {
                int len = timeEntry.size;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeShort(timeEntry.markMillis);
                Storage.writeByte(timeEntry.markSeconds);
                Storage.writeByte(timeEntry.markMinutes);
                Storage.writeByte(timeEntry.lastIndex);
                Storage.writeShort(timeEntry.lastMillis);
                Storage.writeByte(timeEntry.lastSeconds);
                Storage.writeByte(timeEntry.lastMinutes);
                Storage.writeShort(timeEntry.savedMillis);
                Storage.writeByte(timeEntry.savedSeconds);
                Storage.writeByte(timeEntry.savedMinutes);

                for (int i = 0; i <= timeEntry.lastIndex; i++) {
                    Storage.writeShort(timeEntry.splitMillis[i]);
                    Storage.writeByte(timeEntry.splitSeconds[i]);
                    Storage.writeByte(timeEntry.splitMinutes[i]);
                }

                Storage.writeShort(timeEntry.elapsedMillis);
                Storage.writeByte(timeEntry.elapsedSeconds);
                Storage.writeByte(timeEntry.elapsedMinutes);
                Storage.writeShort(timeEntry.endMillis);
                Storage.writeByte(timeEntry.endSeconds);
                Storage.writeByte(timeEntry.endMinutes);

                int slotOffset = (slot << 2) * 3;
                // Time records are keyed by Game.gameMode and Game.selectedCourse; score records
                // are keyed by zone and row.
                Storage.saveRecord(8 + slotOffset + Game.gameMode * 3 + Game.selectedCourse, Storage.writeBuffer);
            }
        } else {
            ScoreRecord scoreEntry = (ScoreRecord) stack.peek();
            if (scoreEntry != null && scoreEntry.lastIndex != 100) {
                // At level 9, parTotal is rebuilt from all levelCount pars before writing.
                if (Game.level == 9) {
                    scoreEntry.parTotal = 0;
                    for (int i = 0; i < Game.levelCount; i++) {
                        scoreEntry.parTotal += Game.levelPars[i];
                    }
                }

                int len = scoreEntry.size;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeInt(scoreEntry.strokeTotal);
                Storage.writeInt(scoreEntry.overParTotal);
                Storage.writeByte(scoreEntry.parTotal);
                Storage.writeByte(scoreEntry.lastIndex);
                Storage.writeByte(scoreEntry.courseMedal);
                Storage.writeByte(scoreEntry.award);

                for (int i = 0; i <= scoreEntry.lastIndex; i++) {
                    Storage.writeByte(scoreEntry.holeMedals[i]);
                    Storage.writeByte(scoreEntry.holeStrokes[i]);
                    Storage.writeByte(scoreEntry.holeOverPar[i]);
                }

                int slotOffset = (slot << 2) * 3;
                Storage.saveRecord(8 + slotOffset + zone * 3 + row, Storage.writeBuffer);
            }
        }
    }

    /**
     * Resets the best fields to their no-record defaults, then fills them from the limit record
     * for zone and row if it exists. Zone 2 holds a best time; the other zones hold a best score.
     */
    public final void loadLimits(int zone, int row) {
        int baseIndex = 0x35 + (slot << 2) * 3;
        int idx = baseIndex + zone * 3 + row;

        bestMillis = 0;
        bestSeconds = 0;
        bestMinutes = 0;
        bestStrokes = 100;
        bestParTotal = 100;
        bestCourseMedal = 100;

        if (idx != -1) {
            Storage.readPos = 0;
            Storage.readBuffer = Storage.loadRecord(idx);

            if (Storage.readBuffer != null) {
                // Zones 1 and 3 are read with the score layout, although saveLimits writes only
                // zones 0 and 2.
                if (zone == 2) {
                    bestMillis = Storage.readShort();
                    bestSeconds = Storage.readByte();
                    bestMinutes = Storage.readByte();
                } else {
                    // Reads what saveLimits writes for zone 0: bestStrokes gets strokeTotal,
                    // bestParTotal gets parTotal and bestCourseMedal gets courseMedal; the award
                    // byte is read past.
                    bestStrokes = Storage.readInt();
                    bestParTotal = Storage.readByte();
                    bestCourseMedal = Storage.readByte();
                    Storage.readByte();
                }
            }
        }
    }

    /**
     * Reloads the stored limit first to compare against. Zone 2 writes the end time only when it
     * is nonzero and either no time is stored or it exceeds the stored time. Zone 0 writes when
     * the stored bestStrokes is at least the current strokeTotal or is still 100. Zones 1 and 3
     * write nothing.
     */
    public final void saveLimits(int zone, int row) {
        loadLimits(zone, row);

        ScoreRecord scoreEntry;
        TimeRecord timeEntry;
        int baseIndex;

        if (zone == 2) {
            timeEntry = (TimeRecord) stack.peek();
            if (timeEntry != null) {
                long total = Game.combineTime(timeEntry.endMinutes, timeEntry.endSeconds, timeEntry.endMillis);
                long current = Game.combineTime(bestMinutes, bestSeconds, bestMillis);

                // With no time stored, current is 0, so any nonzero end time is written. A stored
                // time is replaced only when its combineTime value is below the new one.
                if (total != 0 && (current < total || current == 0)) {
                    int len = 6;
                    Storage.writePos = 0;
                    Storage.writeBuffer = new byte[len];

                    Storage.writeShort(timeEntry.endMillis);
                    Storage.writeByte(timeEntry.endSeconds);
                    Storage.writeByte(timeEntry.endMinutes);

                    baseIndex = 0x35 + (slot << 2) * 3;
                    Storage.saveRecord(baseIndex + zone * 3 + row, Storage.writeBuffer);
                }
            }
        } else if (zone == 0) {
            scoreEntry = (ScoreRecord) stack.peek();
            // Example: with 36 stored, a total of 34 or 36 is written and 40 isn't. With nothing
            // stored, bestStrokes is 100, so even a total of 120 is written.
            if (scoreEntry != null && (bestStrokes >= scoreEntry.strokeTotal || bestStrokes == 100)) {
                int len = 8;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeInt(scoreEntry.strokeTotal);
                Storage.writeByte(scoreEntry.parTotal);
                Storage.writeByte(scoreEntry.courseMedal);
                Storage.writeByte(scoreEntry.award);

                baseIndex = 0x35 + (slot << 2) * 3;
                Storage.saveRecord(baseIndex + zone * 3 + row, Storage.writeBuffer);
            }
        }

        // The best fields go back to their defaults, so afterwards they no longer hold the
        // compared record; readers have to call loadLimits again.
        bestMillis = 0;
        bestSeconds = 0;
        bestMinutes = 0;
        bestStrokes = 100;
        bestParTotal = 100;
        bestCourseMedal = 100;
    }
}
