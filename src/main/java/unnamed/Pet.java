package unnamed;

/**
 * Per-slot pet profile. The three-element arrays are indexed by Game.selectedCourse, 0..2, and 100
 * marks a level or state field as unset. Records per slot: the pet record is slot+4, list records
 * are 8 + slot*12 + zone*3 + row, and limit records are 0x35 + slot*12 + zone*3 + row. For slot 1
 * that gives record 5, lists 20..31 and limits 65..76.
 */
public final class Pet
{
    private Config settings;

    public byte activity;
    public byte hunger;
    public byte thirst;
    public byte cleanliness;
    public byte sickness;
    public byte[] fatigue;
    public byte[] happinessLevels;
    public byte[] healthLevels;
    public byte[] hygieneLevels;
    public byte age;
    public short seconds;
    public byte minutes;
    public byte hours;
    public int threshold;
    public byte sleepLimit;
    public byte playLimit;
    public String name;
    byte slot;
    public boolean sleeping;
    public boolean awake;
    public boolean washed;
    public boolean healthy;
    public boolean playedToday;
    public boolean fedToday;
    public byte mood;
    public boolean saved;
    /** True once a name was accepted for this slot; kept in the settings record. */
    public boolean inUse;
    private boolean loaded;
    public EntryStack stack;

    public Pet(byte slotIndex)
    {
        slot = slotIndex;

        if (settings == null)
            settings = new Config();

        happinessLevels = new byte[3];
        healthLevels = new byte[3];
        hygieneLevels = new byte[3];
        fatigue = new byte[3];

        settings.width = 40;
        settings.height = 40;
        stack = new EntryStack(1);
        awake = true;
        reset();
    }

    final void reset()
    {
        saved = false;
        inUse = false;
        sickness = 0;
        fill(fatigue, (byte) 0);
        hunger = 0;
        thirst = 0;
        cleanliness = 0;
        activity = 0;
        age = 100;
        fill(happinessLevels, (byte) 0);
        fill(healthLevels, (byte) 100);
        fill(hygieneLevels, (byte) 100);

        // After the fill, index 0 starts at 0 while rows 1 and 2 stay at 100.
        healthLevels[0] = 0;
        hygieneLevels[0] = 0;
        // With bypassEnterName on, slot must be 0..3.
        name = Game.bypassEnterName ? new String[]{"Buster", "Jack", "Blossom", "Bob"}[slot] : "new profile";

        sleeping = false;
        awake = true;
        washed = true;
        playedToday = true;
        healthy = true;
        fedToday = true;

        threshold = 100;
        sleepLimit = 100;
        playLimit = 100;
        loaded = false;
        mood = 0;
    }

    /**
     * Every field at 100 marks an empty child state. getLastIndex, normalizeStatus and saveSlot
     * treat lastIndex 100 as unset.
     */
    private static void clearStats(ChildState state)
    {
        if (state != null) {
            state.lastIndex = 100;
            state.amount = 100;
            state.bonus = 100;
            state.levelSum = 100;
            state.durability = 100;
            state.rate = 100;
            fill(state.fieldLevels, (byte) 100);
            fill(state.amounts, (byte) 100);
            fill(state.bonuses, (byte) 100);
        }
    }

    private static void clearTraits(AdultState state)
    {
        if (state != null) {
            state.lastIndex = 100;
            fill(state.splitMinutes, (byte) 0);
            fill(state.splitHours, (byte) 0);

            short[] ids = state.splitSeconds;
            for (int i = 0; i < ids.length; i++)
                ids[i] = 0;

            state.savedSeconds = 0;
            state.savedMinutes = 0;
            state.savedHours = 0;
            state.lastSeconds = 0;
            state.lastMinutes = 0;

            state.lastHours = 0;
            state.elapsedSeconds = 0;
            state.elapsedMinutes = 0;
            state.elapsedHours = 0;
            state.markSeconds = 0;
            state.markMinutes = 0;
            state.markHours = 0;
            state.endSeconds = 0;
            state.endMinutes = 0;
            state.endHours = 0;
        }
    }

    private static void fill(byte[] arr, byte val)
    {
        for (int i = 0; i < arr.length; i++)
            arr[i] = val;
    }

    /**
     * Replaces the top entry with a new one that keeps the first value entries of the current one.
     * The current entry must exist, and value must fit the entry arrays. Mode 2 builds an adult
     * entry; any other mode builds a child entry.
     */
    public final void pushRecord(byte value) {
        AdultState adult;
        ChildState child;

        if (Game.gameMode != 2) {
            child = new ChildState();
            clearStats(child);
            int centerIdx = Game.selectedCourse;

            ChildState current = (ChildState) stack.peek();
            // Mode 3 updates neither level array.
            if (Game.gameMode == 0)
                healthLevels[centerIdx] = value;
            else if (Game.gameMode == 1)
                happinessLevels[centerIdx] = value;

            child.lastIndex = value;
            sickness = 0;

            for (int i = 0; i < value; i++) {
                child.amounts[i] = current.amounts[i];
                child.bonuses[i] = current.bonuses[i];
                child.fieldLevels[i] = current.fieldLevels[i];
            }

            // Pop, then insert at 0, swaps the entry in place; ensureEntry relies on index 0 being
            // what peek returns.
            stack.pop();
            stack.insert(0, child);
        } else {
            adult = new AdultState();
            clearTraits(adult);
            int subIdx = Game.selectedCourse;

            AdultState currentAdult = (AdultState) stack.peek();
            hygieneLevels[subIdx] = value;
            fatigue[subIdx] = 0;
            adult.lastIndex = value;

            for (int i = 0; i < adult.lastIndex; i++) {
                adult.splitHours[i] = currentAdult.splitHours[i];
                adult.splitSeconds[i] = currentAdult.splitSeconds[i];
                adult.splitMinutes[i] = currentAdult.splitMinutes[i];
            }

            // Up to 8, the end time is the game clock. Above 8, the carried elapsed time is added
            // to the clock.
            if (value <= 8) {
                adult.endHours = (byte) Game.hours;
                adult.endSeconds = (short) Game.seconds;
                adult.endMinutes = (byte) Game.minutes;
            } else {
                adult.elapsedHours = currentAdult.elapsedHours;
                adult.elapsedSeconds = currentAdult.elapsedSeconds;
                adult.elapsedMinutes = currentAdult.elapsedMinutes;

                int[] converted = Game.splitTime(
                    Game.combineTime((byte) Game.hours, (byte) Game.minutes, (short) Game.seconds) +
                    Game.combineTime(adult.elapsedHours, adult.elapsedMinutes, adult.elapsedSeconds)
                );

                if (converted != null) {
                    adult.endHours = (byte) converted[0];
                    adult.endMinutes = (byte) converted[1];
                    adult.endSeconds = (short) converted[2];
                }
            }

            stack.pop();
            stack.insert(0, adult);
        }
    }

    public final boolean isEmpty()
    {
        ChildState state = (ChildState) stack.peek();
        return state.amount <= 0;
    }

    /**
     * Rebuilds the totals over 0..lastIndex inclusive, skipping entries at 100. An unset lastIndex
     * counts as 0 and is raised to at least Game.level.
     */
    public final void normalizeStatus(ChildState state) {
        if (state != null) {
            if (state.lastIndex == 100)
                state.lastIndex = 0;

            if (state.lastIndex < Game.level)
                state.lastIndex = Game.level;

            state.bonus = 0;
            state.levelSum = 0;
            state.amount = 0;

            for (int i = 0; i <= state.lastIndex; i++) {
                if (state.bonuses[i] != 100)
                    state.bonus += state.bonuses[i];

                if (state.amounts[i] != 100)
                    state.amount += state.amounts[i];
            }

            // Below level 9 only the first 9 scores count; otherwise all levelCount scores do.
            if (getLevel() < 9) {
                for (int i = 0; i < 9; i++)
                    state.levelSum += Game.levelScores[i];
            } else {
                for (int i = 0; i < Game.levelCount; i++)
                    state.levelSum += Game.levelScores[i];
            }
        }
    }

    /**
     * Fills out with hours, minutes and seconds; an array shorter than 3 comes back unchanged. At
     * level 9 the end time is recomputed and stored as a side effect. With no entry, the game
     * clock is used.
     */
    public final int[] getPosition(int[] out) {
        if (out == null || out.length < 3)
            return out;

        AdultState state = (AdultState) stack.peek();

        if (state != null) {
            if (Game.level == 9) {
                int[] updated = Game.splitTime(
                    Game.combineTime((byte) Game.hours, (byte) Game.minutes, (short) Game.seconds) +
                    Game.combineTime(state.elapsedHours, state.elapsedMinutes, state.elapsedSeconds)
                );

                if (updated != null) {
                    state.endHours = (byte) updated[0];
                    state.endMinutes = (byte) updated[1];
                    state.endSeconds = (short) updated[2];
                }
            }

            out[0] = state.endHours;
            out[1] = state.endMinutes;
            out[2] = state.endSeconds;
        } else {
            out[0] = Game.hours;
            out[1] = Game.minutes;
            out[2] = Game.seconds;
        }

        return out;
    }

    /**
     * index must be within the split arrays.
     */
    public final int[] getPositionAt(int[] out, byte index)
    {
        if (out != null && out.length >= 3) {
            AdultState state = (AdultState) stack.peek();
            if (state != null) {
                out[0] = state.splitHours[index];
                out[1] = state.splitMinutes[index];
                out[2] = state.splitSeconds[index];
            }
        }

        return out;
    }

    public final int[] getMaxStats(int[] out)
    {
        if (out != null && out.length >= 3) {
            AdultState state = (AdultState) stack.peek();
            if (state != null) {
                out[0] = state.markHours;
                out[1] = state.markMinutes;
                out[2] = state.markSeconds;
            }
        }

        return out;
    }

    public final int[] getMinStats(int[] out)
    {
        if (out != null && out.length >= 3) {
            AdultState state = (AdultState) stack.peek();
            if (state != null) {
                out[0] = state.lastHours;
                out[1] = state.lastMinutes;
                out[2] = state.lastSeconds;
            }
        }

        return out;
    }

    public final void readSavedStats(int[] out)
    {
        if (out != null && out.length >= 3) {
            AdultState state = (AdultState) stack.peek();
            if (state != null) {
                out[0] = state.savedHours;
                out[1] = state.savedMinutes;
                out[2] = state.savedSeconds;
            }
        }
    }

    /**
     * Copies the mark time to saved, then sets elapsed to clock minus mark. Elapsed is 0 when the
     * mark is later than the clock.
     */
    public final void computeTimeLeft()
    {
        AdultState p = (AdultState) stack.peek();
        if (p != null) {
            p.savedHours = p.markHours;
            p.savedMinutes = p.markMinutes;
            p.savedSeconds = p.markSeconds;
        }

        p = (AdultState) stack.peek();
        if (p != null) {
            long maxTime = Game.combineTime(p.markHours, p.markMinutes, p.markSeconds);
            long baseTime = Game.combineTime((byte) Game.hours, (byte) Game.minutes, (short) Game.seconds);

            if (maxTime <= baseTime) {
                long diff = baseTime - maxTime;
                int[] parts = Game.splitTime(diff);

                if (parts != null) {
                    p.elapsedHours = (byte) parts[0];
                    p.elapsedMinutes = (byte) parts[1];
                    p.elapsedSeconds = (short) parts[2];
                }
            } else {
                p.elapsedHours = 0;
                p.elapsedMinutes = 0;
                p.elapsedSeconds = 0;
            }
        }
    }

    public final void saveCurrent()
    {
        AdultState p = (AdultState) stack.peek();
        if (p != null) {
            p.lastHours = p.markHours;
            p.lastMinutes = p.markMinutes;
            p.lastSeconds = p.markSeconds;
        }
    }

    /**
     * In mode 1 or 3 a sleeping pet reports 17; any other mode reports 0.
     */
    public final byte getLevel()
    {
        if (Game.gameMode == 2)
            return hygieneLevels[Game.selectedCourse];

        if (Game.gameMode == 0)
            return healthLevels[Game.selectedCourse];

        if (Game.gameMode == 1 || Game.gameMode == 3)
            if (!sleeping)
                return healthLevels[Game.selectedCourse];
            else
                return 17;

        return 0;
    }

    public final byte getSecondaryLevel()
    {
        if (Game.gameMode == 2)
            return cleanliness;

        if (Game.gameMode == 0)
            return hunger;

        if (Game.gameMode == 1 || Game.gameMode == 3)
            if (!sleeping)
                return hunger;
            else
                return 2;

        return 0;
    }

    /**
     * Pops the current entry before loading, so a load that finds no record leaves the stack
     * without it. Case 0 is valid when hunger is nonzero or playLimit is no longer 100. Case 1
     * needs a loaded slot whose amount is not 100. Case 2 needs thirst nonzero or a nonzero stored
     * time. Other modes return false.
     */
    public final boolean applyAction(byte listIndex)
    {
        boolean valid = false;

        popEntry();

        switch (Game.gameMode) {
            case 0:
                loadLimits(Game.gameMode, listIndex);

                if (hunger == 0) {
                    if (playLimit == 100) {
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
                    if (getAmountLeft() == 100) {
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
                if (thirst == 0) {
                    long secs = hours + minutes + seconds;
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
     * Creates an empty entry of the type the current mode uses when the stack holds none.
     */
    public final void ensureEntry() {
        if (!stack.hasEntries()) {
            if (Game.gameMode == 2) {
                stack.insert(0, new AdultState());
                clearTraits((AdultState) stack.peek());
            } else {
                stack.insert(0, new ChildState());
                clearStats((ChildState) stack.peek());
            }
        }
    }

    public final StateBase currentEntry()
    {
        if (stack.hasEntries())
            if (Game.gameMode == 2)
                return (AdultState) stack.peek();
            else
                return (ChildState) stack.peek();
        return null;
    }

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
     * Index 0 reads health, 1 happiness and 2 hygiene, at the row kept in hunger, activity or
     * thirst; that row must be 0..2. Other indexes leave out untouched.
     */
    public final void copyValues(byte index, byte[] out)
    {
        if (out == null || out.length < 2)
            return;

        switch (index) {
            case 0:
                out[0] = hunger;
                out[1] = healthLevels[hunger];
                break;

            case 2:
                out[0] = thirst;
                out[1] = hygieneLevels[thirst];
                break;

            case 1:
                out[0] = activity;
                out[1] = happinessLevels[activity];
                break;
        }
    }

    public final byte getCurrentFood()
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? state.amounts[Game.level] : (byte) 100;
    }

    public final byte getLastIndex()
    {
        StateBase base = (StateBase) stack.peek();
        return base != null && base.lastIndex != 100 ? base.lastIndex : 0;
    }

    public final int getAmount()
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? state.amount : 100;
    }

    public final int getAmountLeft()
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? state.amount : 100;
    }

    public final byte getFieldLevel(byte idx)
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? state.fieldLevels[idx] : (byte) 100;
    }

    public final byte getDurability()
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? state.durability : (byte) 100;
    }

    /**
     * In mode 0 the rate lives in the pet's age field rather than in the state; setRate mirrors
     * this.
     */
    public final byte getRate()
    {
        ChildState state = (ChildState) stack.peek();
        return state != null ? (Game.gameMode == 0 ? age : state.rate) : (byte) 100;
    }

    public final void setRate(byte value)
    {
        ChildState state = (ChildState) stack.peek();
        if (state != null) {
            if (Game.gameMode == 0) {
                age = value;
            } else {
                state.rate = value;
            }
        }
    }

    /**
     * Deletes the pet record and all 12 list and 12 limit records for this slot: 4 zones of 3 rows
     * each.
     */
    public final void saveAll()
    {
        int petBase = slot + 4;
        int listStart = 8 + (slot << 2) * 3;

        Storage.deleteRecord(petBase);

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                Storage.deleteRecord(listStart + i * 3 + j);
                Storage.deleteRecord(0x35 + (slot << 2) * 3 + i * 3 + j);
            }
        }
    }

    /**
     * Deletes the pet record and the records of zone index, resets that zone's levels, then
     * rewrites the pet record through saveState. Zone 1 keeps its limit records. Any other index
     * only rewrites the pet record.
     */
    public final void resetSlot(int index)
    {
        int petIdx = slot + 4;
        int listStart = 8 + (slot << 2) * 3;

        Storage.deleteRecord(petIdx);

        switch (index) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    Storage.deleteRecord(0x35 + (slot << 2) * 3 + index * 3 + i);
                    healthLevels[i] = 100;
                }
                healthLevels[0] = 0;
                hunger = 0;
                age = 100;
                break;

            case 1:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    happinessLevels[i] = 0;
                }
                activity = 0;
                break;

            case 2:
                for (int i = 0; i < 3; i++) {
                    Storage.deleteRecord(listStart + index * 3 + i);
                    Storage.deleteRecord(0x35 + (slot << 2) * 3 + index * 3 + i);
                    hygieneLevels[i] = 100;
                }
                thirst = 0;
                hygieneLevels[0] = 0;
                break;
        }

        saveState();
    }

    /**
     * Field order must match saveState exactly. The stored mode is read past, so the mode being
     * played is kept. With no record, every field keeps its value.
     */
    public final void loadFromStorage() {
        Storage.readPos = 0;
        Storage.readBuffer = Storage.loadRecord(slot + 4);

        if (Storage.readBuffer != null) {
            name = Storage.readString();
            mood = Storage.readByte();
            Storage.readByte();
            activity = Storage.readByte();
            hunger = Storage.readByte();
            thirst = Storage.readByte();
            cleanliness = Storage.readByte();

            for (int i = 0; i < 3; i++) {
                happinessLevels[i] = Storage.readByte();
                healthLevels[i] = Storage.readByte();
                hygieneLevels[i] = Storage.readByte();
                fatigue[i] = Storage.readByte();
            }

            age = Storage.readByte();
            sickness = Storage.readByte();
            sleeping = Storage.readBoolean();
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
        Storage.writeBuffer = new byte[7];
        Storage.writeByte(Game.currentProfile);
        Storage.writeBoolean(MusicPlayer.enabled);
        Storage.writeBoolean(Game.feedbackEnabled);

        for (int i = 0; i < 4; i++)
            Storage.writeBoolean(Game.profiles[i].inUse);

        Storage.saveRecord(0, Storage.writeBuffer);
    }

    public final void saveState()
    {
        // Set before writing, so the stored flag is always true.
        saved = true;

        // 27 bytes for the 27 fixed fields after the name, plus the name's length and 2.
        int len = 27 + name.length() + 2;

        Storage.writePos = 0;
        Storage.writeBuffer = new byte[len];

        Storage.writeString(name);
        Storage.writeByte(mood);
        Storage.writeByte(Game.gameMode);
        Storage.writeByte(activity);
        Storage.writeByte(hunger);
        Storage.writeByte(thirst);
        Storage.writeByte(cleanliness);

        for (int i = 0; i < 3; i++) {
            Storage.writeByte(happinessLevels[i]);
            Storage.writeByte(healthLevels[i]);
            Storage.writeByte(hygieneLevels[i]);
            Storage.writeByte(fatigue[i]);
        }

        Storage.writeByte(age);
        Storage.writeByte(sickness);
        Storage.writeBoolean(sleeping);
        Storage.writeBoolean(awake);
        Storage.writeBoolean(washed);
        Storage.writeBoolean(playedToday);
        Storage.writeBoolean(healthy);
        Storage.writeBoolean(fedToday);
        Storage.writeBoolean(saved);
        Storage.saveRecord(slot + 4, Storage.writeBuffer);
    }

    /**
     * Pushes the stored entry and sets loaded. With no record, Game.level becomes 0, loaded
     * becomes false and nothing is pushed.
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
                AdultState adult = new AdultState();
                adult.markSeconds = Storage.readShort();
                adult.markMinutes = Storage.readByte();
                adult.markHours = Storage.readByte();
                adult.lastIndex = Storage.readByte();
                adult.lastSeconds = Storage.readShort();
                adult.lastMinutes = Storage.readByte();
                adult.lastHours = Storage.readByte();
                adult.savedSeconds = Storage.readShort();
                adult.savedMinutes = Storage.readByte();
                adult.savedHours = Storage.readByte();

                // Adult loads take Game.level from the row's hygiene level.
                Game.level = hygieneLevels[row];

                // The loop count comes from the stored lastIndex, so it must be read before the
                // arrays, in the same order saveSlot writes them.
                for (int i = 0; i <= adult.lastIndex; i++) {
                    adult.splitSeconds[i] = Storage.readShort();
                    adult.splitMinutes[i] = Storage.readByte();
                    adult.splitHours[i] = Storage.readByte();
                }

                adult.elapsedSeconds = Storage.readShort();
                adult.elapsedMinutes = Storage.readByte();
                adult.elapsedHours = Storage.readByte();
                adult.endSeconds = Storage.readShort();
                adult.endMinutes = Storage.readByte();
                adult.endHours = Storage.readByte();

                stack.insert(0, adult);
                loaded = true;
            } else {
                ChildState child = new ChildState();
                child.amount = Storage.readInt();
                child.bonus = Storage.readInt();
                child.levelSum = Storage.readByte();
                child.lastIndex = Storage.readByte();
                child.durability = Storage.readByte();
                child.rate = Storage.readByte();

                for (int i = 0; i <= child.lastIndex; i++) {
                    child.fieldLevels[i] = Storage.readByte();
                    child.amounts[i] = Storage.readByte();
                    child.bonuses[i] = Storage.readByte();
                }

                stack.insert(0, child);
                loaded = true;
            }
        } else {
            Game.level = 0;
            loaded = false;
        }
    }

    /**
     * Writes nothing when the top entry is missing or its lastIndex is 100. Field order must match
     * loadSlot.
     */
    public final void saveSlot(int zone, int row) {
        if (zone == 2) {
            AdultState adult = (AdultState) stack.peek();
            if (adult != null && adult.lastIndex != 100) {
                int len = adult.size;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeShort(adult.markSeconds);
                Storage.writeByte(adult.markMinutes);
                Storage.writeByte(adult.markHours);
                Storage.writeByte(adult.lastIndex);
                Storage.writeShort(adult.lastSeconds);
                Storage.writeByte(adult.lastMinutes);
                Storage.writeByte(adult.lastHours);
                Storage.writeShort(adult.savedSeconds);
                Storage.writeByte(adult.savedMinutes);
                Storage.writeByte(adult.savedHours);

                for (int i = 0; i <= adult.lastIndex; i++) {
                    Storage.writeShort(adult.splitSeconds[i]);
                    Storage.writeByte(adult.splitMinutes[i]);
                    Storage.writeByte(adult.splitHours[i]);
                }

                Storage.writeShort(adult.elapsedSeconds);
                Storage.writeByte(adult.elapsedMinutes);
                Storage.writeByte(adult.elapsedHours);
                Storage.writeShort(adult.endSeconds);
                Storage.writeByte(adult.endMinutes);
                Storage.writeByte(adult.endHours);

                int slotOffset = (slot << 2) * 3;
                // Adult records are keyed by Game.gameMode and Game.selectedCourse; child records are
                // keyed by zone and row.
                Storage.saveRecord(8 + slotOffset + Game.gameMode * 3 + Game.selectedCourse, Storage.writeBuffer);
            }
        } else {
            ChildState child = (ChildState) stack.peek();
            if (child != null && child.lastIndex != 100) {
                // At level 9, levelSum is rebuilt from all levelCount scores before writing.
                if (Game.level == 9) {
                    child.levelSum = 0;
                    for (int i = 0; i < Game.levelCount; i++) {
                        child.levelSum += Game.levelScores[i];
                    }
                }

                int len = child.size;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeInt(child.amount);
                Storage.writeInt(child.bonus);
                Storage.writeByte(child.levelSum);
                Storage.writeByte(child.lastIndex);
                Storage.writeByte(child.durability);
                Storage.writeByte(child.rate);

                for (int i = 0; i <= child.lastIndex; i++) {
                    Storage.writeByte(child.fieldLevels[i]);
                    Storage.writeByte(child.amounts[i]);
                    Storage.writeByte(child.bonuses[i]);
                }

                int slotOffset = (slot << 2) * 3;
                Storage.saveRecord(8 + slotOffset + zone * 3 + row, Storage.writeBuffer);
            }
        }
    }

    /**
     * Resets to defaults before reading, so a missing record leaves the time at 0 and the limits
     * at 100.
     */
    public final void loadLimits(int zone, int row) {
        int baseIndex = 0x35 + (slot << 2) * 3;
        int idx = baseIndex + zone * 3 + row;

        seconds = 0;
        minutes = 0;
        hours = 0;
        threshold = 100;
        sleepLimit = 100;
        playLimit = 100;

        if (idx != -1) {
            Storage.readPos = 0;
            Storage.readBuffer = Storage.loadRecord(idx);

            if (Storage.readBuffer != null) {
                if (zone == 2) {
                    seconds = Storage.readShort();
                    minutes = Storage.readByte();
                    hours = Storage.readByte();
                } else {
                    // Reads what saveLimits writes for zone 0: threshold gets amount, sleepLimit
                    // gets levelSum and playLimit gets durability; the rate byte is read past.
                    threshold = Storage.readInt();
                    sleepLimit = Storage.readByte();
                    playLimit = Storage.readByte();
                    Storage.readByte();
                }
            }
        }
    }

    /**
     * Reloads the stored limit first to compare against. Zone 2 writes the end time only when it
     * is nonzero and either no time is stored or it exceeds the stored time. Zone 0 writes when
     * the stored threshold is at least the current amount or is still 100. Zones 1 and 3 write
     * nothing.
     */
    public final void saveLimits(int zone, int row) {
        loadLimits(zone, row);

        ChildState child;
        AdultState adult;
        int baseIndex;

        if (zone == 2) {
            adult = (AdultState) stack.peek();
            if (adult != null) {
                long total = Game.combineTime(adult.endHours, adult.endMinutes, adult.endSeconds);
                long current = Game.combineTime(hours, minutes, seconds);

                if (total != 0 && (current < total || current == 0)) {
                    // A short and two bytes.
                    int len = 6;
                    Storage.writePos = 0;
                    Storage.writeBuffer = new byte[len];

                    Storage.writeShort(adult.endSeconds);
                    Storage.writeByte(adult.endMinutes);
                    Storage.writeByte(adult.endHours);

                    baseIndex = 0x35 + (slot << 2) * 3;
                    Storage.saveRecord(baseIndex + zone * 3 + row, Storage.writeBuffer);
                }
            }
        } else if (zone == 0) {
            child = (ChildState) stack.peek();
            if (child != null && (threshold >= child.amount || threshold == 100)) {
                // An int and three bytes.
                int len = 8;
                Storage.writePos = 0;
                Storage.writeBuffer = new byte[len];

                Storage.writeInt(child.amount);
                Storage.writeByte(child.levelSum);
                Storage.writeByte(child.durability);
                Storage.writeByte(child.rate);

                baseIndex = 0x35 + (slot << 2) * 3;
                Storage.saveRecord(baseIndex + zone * 3 + row, Storage.writeBuffer);
            }
        }

        // Cleared afterwards so later code does not see the reloaded record.
        seconds = 0;
        minutes = 0;
        hours = 0;
        threshold = 100;
        sleepLimit = 100;
        playLimit = 100;
    }
}
