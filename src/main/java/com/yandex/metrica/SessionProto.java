/*
 * Defines a tree of protocol-buffer lite messages for a recorded session. SessionInfo holds a
 * start TimestampInfo, an optional end TimestampInfo and a list of EventEntry records; each
 * EventEntry carries a timestamp, an EventContext (time info, label, optional LocationInfo, and
 * optional ConnectionInfo with an optional CellInfo) and a list of EventDetail items typed by
 * EventType. Every message type pairs a static PARSER, which runs a tag-dispatch constructor over
 * a CodedInputStream, with a builder: buildPartial copies values and presence bits into a fresh
 * instance, and build also rejects instances missing required fields. Per-field presence lives in
 * bitField0_ bits, which drive the has methods, writeTo, getSerializedSize and every merge method.
 * Each message caches its validity and encoded size, and shared default instances stand in for
 * unset nested fields and are skipped by identity when merging.
 */
package com.yandex.metrica;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves only as an enclosing namespace for the message types and declares no fields or behaviour
 * of its own.
 */
public final class SessionProto {

    /**
     * Message with two required scalars: elapsedMillis as field 1 and accuracy as field 2.
     * computeIsInitialized is true only when both presence bits are set. Instances appear as
     * SessionInfo start and end times and as EventContext time info, where parsers and builders
     * merge repeated occurrences field by field.
     */
    public static final class TimestampInfo extends GeneratedMessageLite {
        private static final long serialVersionUID = 0L;
        /**
         * Each parse allocates a new TimestampInfo through the stream constructor. The extension
         * registry argument is ignored here, unlike in the SessionInfo parser.
         */
        public static Parser<TimestampInfo> PARSER = new AbstractParser() {
            @Override
            public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TimestampInfo(input, (byte) 0);
            }
        };
        /**
         * Shared instance with every presence bit clear. Builders and initFields use it as the
         * value of an unset nested field, and merge methods compare against it by identity to skip
         * work.
         */
        private static final TimestampInfo defaultInstance = new TimestampInfo((byte) 0);

        static {
            // The byte constructor leaves fields at Java defaults, so this block sets them
            // explicitly. It runs once, after PARSER and defaultInstance have been assigned in
            // textual order.
            defaultInstance.initFields();
        }

        /**
         * Reached only through the char constructor, which buildPartial uses to get an empty
         * instance before copying builder values into it.
         */
        private TimestampInfo() {
            super((byte) 0);
        }

        /**
         * Java serialization replacement is left entirely to GeneratedMessageLite; the override
         * adds no behaviour.
         */
        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * The char argument is ignored and only selects this constructor for the builder.
         * initFields is not run because buildPartial overwrites every field anyway.
         */
        TimestampInfo(char c) {
            this();
        }

        /**
         * Adapter used by PARSER. The byte argument is ignored, and parsing happens in the private
         * stream constructor.
         */
        TimestampInfo(CodedInputStream input, byte unused) throws InvalidProtocolBufferException {
            this(input);
        }

        /**
         * Used once, for defaultInstance. Nothing is initialized here, which is why the static
         * block calls initFields.
         */
        private TimestampInfo(byte unused) {
        }

        public static TimestampInfo getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Reads tags until the stream is exhausted or an unknown tag cannot be handled, setting a
         * presence bit and a value for each recognized field. Scalars that appear twice keep the
         * last value: a stream carrying tag 8 with 5 and later tag 8 with 7 leaves elapsedMillis_
         * at 7, with bit 1 set.
         */
        private TimestampInfo(CodedInputStream input) throws InvalidProtocolBufferException {
            boolean done = false;
            // Runs before reading so that fields absent from the stream read as zero.
            initFields();
            while (!done) {
                try {
                    // Tags follow the protobuf wire format: the field number shifted left three
                    // bits, plus the wire type. So 8 is field 1 and 16 is field 2, both with wire
                    // type 0.
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag yields 0 at the end of the input, which is the normal way out of
                        // the loop.
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.elapsedMillis_ = input.d();
                            break;
                        case 16:
                            this.bitField0_ |= 2;
                            this.accuracy_ = input.i();
                            break;
                        default:
                            // Any tag other than 0, 8 or 16 goes to a(input, tag). A false result
                            // ends the loop as if the input were finished, keeping the fields read
                            // so far.
                            if (!a(input, tag)) {
                                done = true;
                            }
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    // Plain I/O failures are converted to InvalidProtocolBufferException, so
                    // PARSER callers deal with one checked exception type and still receive the
                    // partial message.
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                }
            }
        }

        /**
         * Presence bits: 1 for elapsedMillis, 2 for accuracy. A message read from a stream holding
         * only field 2 has bitField0_ equal to 2.
         */
        private int bitField0_;
        private long elapsedMillis_;
        private int accuracy_;
        /**
         * Tri-state cache for computeIsInitialized: -1 means not yet computed, 0 invalid, 1 valid.
         * The presence bits that decide validity do not change after construction or buildPartial,
         * so the cached answer stays correct.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Cached encoded size, -1 until getSerializedSize first runs. An empty message caches 0,
         * which still counts as computed.
         */
        private int memoizedSerializedSize = -1;

        public boolean hasElapsedMillis() {
            return (this.bitField0_ & 1) == 1;
        }

        /**
         * Returns 0 when the field is absent, because initFields zeroes it. Callers must use
         * hasElapsedMillis to tell an absent field from an explicit 0.
         */
        public long getElapsedMillis() {
            return this.elapsedMillis_;
        }

        public boolean hasAccuracy() {
            return (this.bitField0_ & 2) == 2;
        }

        /**
         * Like getElapsedMillis, this yields 0 for an absent field; hasAccuracy tells the two
         * cases apart.
         */
        public int getAccuracy() {
            return this.accuracy_;
        }

        /**
         * Resets both scalars to zero without touching bitField0_, so presence stays as the
         * constructor left it.
         */
        private void initFields() {
            this.elapsedMillis_ = 0L;
            this.accuracy_ = 0;
        }

        /**
         * Valid only when both fields are present; values are not range-checked. Example:
         * bitField0_ 1 fails on the accuracy check and caches 0, while bitField0_ 3 caches 1. The
         * default instance, with no bits set, is never valid.
         */
        public final boolean computeIsInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else if (!hasElapsedMillis()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasAccuracy()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        /**
         * Calling getSerializedSize first fills the size cache before any bytes go out. Fields are
         * then written in field-number order, and only those whose presence bit is set.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.elapsedMillis_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.c(2, this.accuracy_);
            }
        }

        /**
         * Sums the encoded sizes of the present fields and caches the total. With no bits set the
         * result is 0 and the message encodes to nothing.
         */
        @Override
        public int getSerializedSize() {
            int serializedSize = this.memoizedSerializedSize;
            if (serializedSize != -1) {
                return serializedSize;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.b(1, this.elapsedMillis_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.f(2, this.accuracy_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public static TimestampInfoBuilder newBuilder() {
            return new TimestampInfoBuilder();
        }

        /**
         * Seeds a fresh builder with only the present fields of the argument, so a later merge can
         * overlay another message field by field.
         */
        public static TimestampInfoBuilder newBuilderFrom(TimestampInfo timestampInfo) {
            return newBuilder().mergeTimestampInfo(timestampInfo);
        }

        /**
         * Used by the SessionInfo and EventContext parsers when a nested time field occurs twice.
         * It gives a builder holding the earlier value, into which the later one is merged.
         */
        public TimestampInfoBuilder toBuilder() {
            return newBuilderFrom(this);
        }

        /**
         * Mutable accumulator whose bitField0_ uses the same bit layout as TimestampInfo. Every
         * setter marks its field present, and the builder stays usable after build.
         */
        public static final class TimestampInfoBuilder extends GeneratedMessageLite.Builder {
            private int bitField0_;
            private long elapsedMillis_;
            private int accuracy_;

            private TimestampInfoBuilder() {
            }

            /**
             * Library hook that returns an independent builder with the same contents, by way of
             * copy.
             */
            @Override
            public AbstractMessageLite.Builder a() {
                return copy();
            }

            /**
             * Library entry for stream merging. It is routed to mergeFromStream so both paths
             * share the partial-merge behaviour on failure.
             */
            @Override
            public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            /**
             * Another library copy hook, also answered by copy.
             */
            @Override
            public GeneratedMessageLite.Builder b() {
                return copy();
            }

            /**
             * Library hook that produces a message without the required-field check that build
             * performs.
             */
            @Override
            public MessageLite c() {
                return buildPartial();
            }

            /**
             * Cloning is implemented by copy, which throws no checked exception, so this override
             * never raises CloneNotSupportedException.
             */
            @Override
            public Object clone() throws CloneNotSupportedException {
                return copy();
            }

            /**
             * Builds a new message from the builder's current values. Every value is copied even
             * when absent, but only present fields get bits. Example: a builder with bitField0_ 2
             * gives toBitField 0 after the first test and 2 after the second, so the message
             * reports only accuracy present while elapsedMillis_ carries the builder's 0.
             */
            public TimestampInfo buildPartial() {
                // Starts by assuming bit 1 and clears it when absent. Later bits are ORed in, so
                // the result never carries bits the builder lacked.
                int toBitField = 1;
                TimestampInfo timestampInfo = new TimestampInfo('\0');
                int fromBitField = this.bitField0_;
                if ((fromBitField & 1) != 1) {
                    toBitField = 0;
                }
                timestampInfo.elapsedMillis_ = this.elapsedMillis_;
                if ((fromBitField & 2) == 2) {
                    toBitField |= 2;
                }
                timestampInfo.accuracy_ = this.accuracy_;
                timestampInfo.bitField0_ = toBitField;
                return timestampInfo;
            }

            /**
             * Round-trips through buildPartial and a merge, so the new builder receives present
             * fields only; absent values fall back to the new builder's own defaults.
             */
            public TimestampInfoBuilder copy() {
                return new TimestampInfoBuilder().mergeTimestampInfo(buildPartial());
            }

            /**
             * Rejects incomplete content. A builder with only setAccuracy called throws
             * UninitializedMessageException here, whereas buildPartial would return the
             * half-filled message.
             */
            public TimestampInfo build() {
                TimestampInfo result = buildPartial();
                if (!result.computeIsInitialized()) {
                    throw new UninitializedMessageException();
                }
                return result;
            }

            /**
             * Overlays the argument's present fields onto this builder and leaves the rest
             * untouched. Example: a builder holding elapsedMillis 10 and accuracy 2, merged with a
             * message carrying only accuracy 5, ends with 10 and 5. The default instance is
             * skipped by identity since it has no present fields.
             */
            public TimestampInfoBuilder mergeTimestampInfo(TimestampInfo timestampInfo) {
                if (timestampInfo != TimestampInfo.getDefaultInstance()) {
                    if (timestampInfo.hasElapsedMillis()) {
                        setElapsedMillis(timestampInfo.getElapsedMillis());
                    }
                    if (timestampInfo.hasAccuracy()) {
                        setAccuracy(timestampInfo.getAccuracy());
                    }
                }
                return this;
            }

            /**
             * Parses one whole TimestampInfo from the stream and merges it. Because merging
             * happens in finally, a failure still merges whatever was decoded before the exception
             * propagates.
             */
            public TimestampInfoBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TimestampInfo parsed = null;
                try {
                    parsed = TimestampInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // keep what was read before the failure
                    parsed = (TimestampInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // Stays null only when neither a complete nor a partial message was obtained;
                    // the builder is then left unchanged.
                    if (parsed != null) {
                        mergeTimestampInfo(parsed);
                    }
                }
                return this;
            }

            /**
             * Any long is accepted. Setting 0 still marks the field present, so hasElapsedMillis
             * becomes true even though the value equals the default.
             */
            public TimestampInfoBuilder setElapsedMillis(long value) {
                this.bitField0_ |= 1;
                this.elapsedMillis_ = value;
                return this;
            }

            /**
             * Marks accuracy present for any int, including 0 and negative values.
             */
            public TimestampInfoBuilder setAccuracy(int value) {
                this.bitField0_ |= 2;
                this.accuracy_ = value;
                return this;
            }
        }
    }

    /**
     * Session message. startTime (field 1) is required and must itself be valid. endTime (field 2)
     * is optional but must be valid when present. events (field 3) is a repeated list whose
     * entries must all be valid.
     */
    public static final class SessionInfo extends GeneratedMessageLite {
        private static final long serialVersionUID = 0L;
        /**
         * Unlike the TimestampInfo parser, this one passes the extension registry on, since the
         * constructor reads nested messages with it.
         */
        public static Parser<SessionInfo> PARSER = new AbstractParser() {
            @Override
            public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new SessionInfo(input, extensionRegistry, (byte) 0);
            }
        };
        /**
         * Default with no presence bits. Once the static block has run, its nested fields point at
         * TimestampInfo's default and an empty list.
         */
        private static final SessionInfo defaultInstance = new SessionInfo((byte) 0);

        static {
            defaultInstance.initFields();
        }

        private SessionInfo() {
            super((byte) 0);
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Empty instance for buildPartial. Its fields are overwritten there, so initFields is not
         * needed.
         */
        SessionInfo(char c) {
            this();
        }

        SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        private SessionInfo(byte unused) {
        }

        public static SessionInfo getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Runs the whole read loop inside one try so that the finally block can freeze the event
         * list on every exit path. The local mutableBits records whether events_ has been replaced
         * by a list this constructor owns.
         */
        private SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            boolean done = false;
            initFields();
            int mutableBits = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1, length-delimited. A second occurrence is merged into
                        // the first rather than replacing it: if the first startTime held
                        // elapsedMillis 100 and the second holds only accuracy 3, the result holds
                        // both.
                        case 10: {
                            // The builder must be taken from the old value before readMessage
                            // overwrites startTime_. It is null on a first occurrence, when no
                            // merge is needed.
                            TimestampInfo.TimestampInfoBuilder builder = (this.bitField0_ & 1) == 1 ? this.startTime_.toBuilder() : null;
                            this.startTime_ = input.readMessage(TimestampInfo.PARSER, extensionRegistry);
                            if (builder != null) {
                                builder.mergeTimestampInfo(this.startTime_);
                                this.startTime_ = builder.buildPartial();
                            }
                            // The bit is set after the merge, so the check above sees only earlier
                            // occurrences.
                            this.bitField0_ |= 1;
                            break;
                        }
                        // Tag 18, field 2, is handled exactly like startTime, merging repeated
                        // occurrences of endTime.
                        case 18: {
                            TimestampInfo.TimestampInfoBuilder builder2 = (this.bitField0_ & 2) == 2 ? this.endTime_.toBuilder() : null;
                            this.endTime_ = input.readMessage(TimestampInfo.PARSER, extensionRegistry);
                            if (builder2 != null) {
                                builder2.mergeTimestampInfo(this.endTime_);
                                this.endTime_ = builder2.buildPartial();
                            }
                            this.bitField0_ |= 2;
                            break;
                        }
                        // Tag 26, field 3: each occurrence appends one EventEntry in stream order.
                        // The list from initFields is Collections.emptyList, which rejects add, so
                        // a private ArrayList replaces it on the first event.
                        case 26:
                            if ((mutableBits & 4) != 4) {
                                this.events_ = new ArrayList<>();
                                mutableBits |= 4;
                            }
                            this.events_.add(input.readMessage(EventEntry.PARSER, extensionRegistry));
                            break;
                        default:
                            // Unrecognized tags go to a(input, tag). A false result stops parsing
                            // with what has been read.
                            if (!a(input, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Wraps the list as unmodifiable even when parsing fails, so a partial message
                // handed back in the exception also exposes a read-only list. With no events, the
                // empty list from initFields stays in place.
                if ((mutableBits & 4) == 4) {
                    this.events_ = Collections.unmodifiableList(this.events_);
                }
            }
        }

        /**
         * Presence bits: 1 for startTime, 2 for endTime. events_ has no bit; an empty list means
         * there are none.
         */
        private int bitField0_;
        private TimestampInfo startTime_;
        private TimestampInfo endTime_;
        /**
         * Holds Collections.emptyList when there are no events. Parsing and buildPartial store
         * unmodifiable lists here.
         */
        private List<EventEntry> events_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        public boolean hasStartTime() {
            return (this.bitField0_ & 1) == 1;
        }

        /**
         * Returns TimestampInfo's default instance when absent, never null, because initFields and
         * the builder start from it.
         */
        public TimestampInfo getStartTime() {
            return this.startTime_;
        }

        public boolean hasEndTime() {
            return (this.bitField0_ & 2) == 2;
        }

        public TimestampInfo getEndTime() {
            return this.endTime_;
        }

        /**
         * Returns the stored list itself rather than a copy.
         */
        public List<EventEntry> getEventsList() {
            return this.events_;
        }

        public int getEventsCount() {
            return this.events_.size();
        }

        /**
         * The index must lie between 0 and getEventsCount minus one; otherwise the list throws
         * IndexOutOfBoundsException.
         */
        public EventEntry getEvents(int index) {
            return this.events_.get(index);
        }

        /**
         * Absent nested fields point at shared defaults and the list at an empty one, so getters
         * return usable objects instead of null.
         */
        private void initFields() {
            this.startTime_ = TimestampInfo.getDefaultInstance();
            this.endTime_ = TimestampInfo.getDefaultInstance();
            this.events_ = Collections.emptyList();
        }

        /**
         * Checks, in order: startTime is present and valid, endTime is valid if present, and every
         * event is valid. The first failure caches 0. Example: a valid start, no end and events
         * [valid, invalid] returns false at index 1. An empty event list passes the loop.
         */
        public final boolean computeIsInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else if (!hasStartTime()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!getStartTime().computeIsInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasEndTime() || getEndTime().computeIsInitialized()) {
                for (int i = 0; i < getEventsCount(); i++) {
                    if (!getEvents(i).computeIsInitialized()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    }
                }
                this.memoizedIsInitialized = 1;
                return true;
            } else {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }

        /**
         * Fills the size cache first. It then writes startTime and endTime if present, and each
         * event as its own field 3 entry, preserving list order.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeMessage(1, this.startTime_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeMessage(2, this.endTime_);
            }
            for (int i = 0; i < this.events_.size(); i++) {
                output.writeMessage(3, this.events_.get(i));
            }
        }

        /**
         * Adds one computeMessageSize term per event, so three events contribute three separately
         * framed entries.
         */
        @Override
        public int getSerializedSize() {
            int serializedSize = this.memoizedSerializedSize;
            if (serializedSize != -1) {
                return serializedSize;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeMessageSize(1, this.startTime_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeMessageSize(2, this.endTime_);
            }
            for (int i = 0; i < this.events_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(3, this.events_.get(i));
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public static SessionInfoBuilder newBuilder() {
            return new SessionInfoBuilder();
        }

        /**
         * Builder for SessionInfo. In its bitField0_, bits 1 and 2 mean field presence as in the
         * message, while bit 4 means events_ is a private ArrayList this builder may mutate.
         * Without bit 4 the list may be shared and must be copied before any change.
         */
        public static final class SessionInfoBuilder extends GeneratedMessageLite.Builder {
            private int bitField0_;
            /**
             * Unset nested fields start at the shared default instances, so mergeStartTime and
             * mergeEndTime can recognise them by identity.
             */
            private TimestampInfo startTime_ = TimestampInfo.getDefaultInstance();
            private TimestampInfo endTime_ = TimestampInfo.getDefaultInstance();
            private List<EventEntry> events_ = Collections.emptyList();

            private SessionInfoBuilder() {
            }

            @Override
            public AbstractMessageLite.Builder a() {
                return copy();
            }

            @Override
            public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public GeneratedMessageLite.Builder b() {
                return copy();
            }

            @Override
            public MessageLite c() {
                return buildPartial();
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return copy();
            }

            /**
             * Copies the start and end times by reference, freezes the event list and hands that
             * same list to the message. Bit 4 never reaches the message, because toBitField only
             * collects bits 1 and 2.
             */
            public SessionInfo buildPartial() {
                int toBitField = 1;
                SessionInfo sessionInfo = new SessionInfo('\0');
                int fromBitField = this.bitField0_;
                if ((fromBitField & 1) != 1) {
                    toBitField = 0;
                }
                sessionInfo.startTime_ = this.startTime_;
                if ((fromBitField & 2) == 2) {
                    toBitField |= 2;
                }
                sessionInfo.endTime_ = this.endTime_;
                // Wrapping the list and clearing bit 4 lets builder and message share one list.
                // Any later addition goes through ensureEventsIsMutable, which copies first, so
                // the built message is never changed behind its back. Example: calling
                // addAllEvents after build copies the list before appending.
                if ((this.bitField0_ & 4) == 4) {
                    this.events_ = Collections.unmodifiableList(this.events_);
                    this.bitField0_ &= ~4;
                }
                sessionInfo.events_ = this.events_;
                sessionInfo.bitField0_ = toBitField;
                return sessionInfo;
            }

            /**
             * The fresh builder gets start and end through the merge methods and borrows the
             * frozen event list without bit 4, so neither builder can alter the other's events.
             */
            public SessionInfoBuilder copy() {
                return new SessionInfoBuilder().mergeSession(buildPartial());
            }

            /**
             * Throws UninitializedMessageException when startTime is missing or when any nested
             * message fails its own check, such as an event lacking its context.
             */
            public SessionInfo build() {
                SessionInfo result = buildPartial();
                if (!result.computeIsInitialized()) {
                    throw new UninitializedMessageException();
                }
                return result;
            }

            /**
             * Merges present start and end times field by field and appends the argument's events
             * after this builder's own. Example: a builder with two events merged with a session
             * holding three ends with five, the original two first.
             */
            public SessionInfoBuilder mergeSession(SessionInfo sessionInfo) {
                if (sessionInfo != SessionInfo.getDefaultInstance()) {
                    if (sessionInfo.hasStartTime()) {
                        mergeStartTime(sessionInfo.getStartTime());
                    }
                    if (sessionInfo.hasEndTime()) {
                        mergeEndTime(sessionInfo.getEndTime());
                    }
                    if (!sessionInfo.events_.isEmpty()) {
                        // With no events of its own, the builder borrows the other message's list
                        // and clears bit 4 to mark it as not owned, so the next change copies it.
                        if (this.events_.isEmpty()) {
                            this.events_ = sessionInfo.events_;
                            this.bitField0_ &= ~4;
                        } else {
                            // Otherwise the list is made private and the incoming events are
                            // appended.
                            ensureEventsIsMutable();
                            this.events_.addAll(sessionInfo.events_);
                        }
                    }
                }
                return this;
            }

            /**
             * Parses one SessionInfo and merges it. On failure, the finally block merges the
             * partial message before the exception leaves.
             */
            public SessionInfoBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                SessionInfo parsed = null;
                try {
                    parsed = SessionInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // keep what was read before the failure
                    parsed = (SessionInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeSession(parsed);
                    }
                }
                return this;
            }

            /**
             * Replaces startTime outright, discarding any earlier value, unlike mergeStartTime.
             * Null is rejected before any state changes.
             */
            public SessionInfoBuilder setStartTime(TimestampInfo timestampInfo) {
                if (timestampInfo == null) {
                    throw new NullPointerException();
                }
                this.startTime_ = timestampInfo;
                this.bitField0_ |= 1;
                return this;
            }

            /**
             * When startTime is unset or still the shared default, the argument is taken as is;
             * otherwise the two are combined field by field. Example: an existing elapsedMillis
             * 100 merged with a value holding only accuracy 4 yields both fields.
             */
            public SessionInfoBuilder mergeStartTime(TimestampInfo timestampInfo) {
                if ((this.bitField0_ & 1) != 1 || this.startTime_ == TimestampInfo.getDefaultInstance()) {
                    this.startTime_ = timestampInfo;
                } else {
                    this.startTime_ = TimestampInfo.newBuilderFrom(this.startTime_).mergeTimestampInfo(timestampInfo).buildPartial();
                }
                this.bitField0_ |= 1;
                return this;
            }

            /**
             * Same rule as mergeStartTime, applied to endTime and bit 2.
             */
            public SessionInfoBuilder mergeEndTime(TimestampInfo timestampInfo) {
                if ((this.bitField0_ & 2) != 2 || this.endTime_ == TimestampInfo.getDefaultInstance()) {
                    this.endTime_ = timestampInfo;
                } else {
                    this.endTime_ = TimestampInfo.newBuilderFrom(this.endTime_).mergeTimestampInfo(timestampInfo).buildPartial();
                }
                this.bitField0_ |= 2;
                return this;
            }

            /**
             * Copy-on-write step. It replaces a possibly shared or immutable list with a private
             * ArrayList holding the same elements and marks it owned with bit 4. It does nothing
             * if the list is already owned.
             */
            private void ensureEventsIsMutable() {
                if ((this.bitField0_ & 4) != 4) {
                    this.events_ = new ArrayList<>(this.events_);
                    this.bitField0_ |= 4;
                }
            }

            /**
             * Takes ownership of the list first, so the library's addAll helper appends to a
             * private ArrayList rather than to a list shared with a built message.
             */
            public SessionInfoBuilder addAllEvents(Iterable<? extends EventEntry> iterable) {
                ensureEventsIsMutable();
                GeneratedMessageLite.Builder.addAll(iterable, this.events_);
                return this;
            }
        }

        /**
         * One recorded event. timestamp (field 1) and context (field 2) are required, and details
         * (field 3) is a repeated list whose items must all be valid.
         */
        public static final class EventEntry extends GeneratedMessageLite {
            private static final long serialVersionUID = 0L;
            /**
             * Passes the registry through because context and details are read as nested messages.
             */
            public static Parser<EventEntry> PARSER = new AbstractParser() {
                @Override
                public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new EventEntry(input, extensionRegistry, (byte) 0);
                }
            };
            private static final EventEntry defaultInstance = new EventEntry((byte) 0);

            static {
                defaultInstance.initFields();
            }

            private EventEntry() {
                super((byte) 0);
            }

            @Override
            protected Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            EventEntry(char c) {
                this();
            }

            EventEntry(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
                this(input, extensionRegistry);
            }

            private EventEntry(byte unused) {
            }

            public static EventEntry getDefaultInstance() {
                return defaultInstance;
            }

            /**
             * Reads tags 8 (field 1, varint timestamp), 18 (field 2, context) and 26 (field 3,
             * details) until the input ends. Like SessionInfo, it freezes the details list in
             * finally, so partial results are read-only too.
             */
            private EventEntry(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                boolean done = false;
                initFields();
                int mutableBits = 0;
                try {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.bitField0_ |= 1;
                                this.timestamp_ = input.d();
                                break;
                            case 18: {
                                // A repeated context field is merged into the earlier one through
                                // a ContextBuilder, so two occurrences carrying different
                                // sub-fields combine.
                                EventContext.ContextBuilder builder = (this.bitField0_ & 2) == 2 ? this.context_.toBuilder() : null;
                                this.context_ = input.readMessage(EventContext.PARSER, extensionRegistry);
                                if (builder != null) {
                                    builder.mergeContext(this.context_);
                                    this.context_ = builder.buildPartial();
                                }
                                this.bitField0_ |= 2;
                                break;
                            }
                            case 26:
                                // The emptyList from initFields cannot grow, so the first detail
                                // swaps in a private ArrayList. mutableBits remembers the swap for
                                // the finally block.
                                if ((mutableBits & 4) != 4) {
                                    this.details_ = new ArrayList<>();
                                    mutableBits |= 4;
                                }
                                this.details_.add(input.readMessage(EventDetail.PARSER, extensionRegistry));
                                break;
                            default:
                                if (!a(input, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    if ((mutableBits & 4) == 4) {
                        this.details_ = Collections.unmodifiableList(this.details_);
                    }
                }
            }

            /**
             * Presence bits: 1 for timestamp, 2 for context. details has no bit.
             */
            private int bitField0_;
            private long timestamp_;
            private EventContext context_;
            private List<EventDetail> details_;
            private byte memoizedIsInitialized = -1;
            private int memoizedSerializedSize = -1;

            /**
             * Detail item inside an event. timeMillis (field 1), durationMillis (field 2) and type
             * (field 3) are required. name (field 4) and value (field 5) are optional text fields
             * stored as either String or ByteString.
             */
            public static final class EventDetail extends GeneratedMessageLite {
                private static final long serialVersionUID = 0L;
                /**
                 * Ignores the extension registry; this message has no nested message fields to
                 * pass it to.
                 */
                public static Parser<EventDetail> PARSER = new AbstractParser() {
                    @Override
                    public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                        return new EventDetail(input, (byte) 0);
                    }
                };
                /**
                 * Default EventDetail with no bits set. Once the static block runs, type is
                 * EVENT_INIT and both text fields are empty Strings.
                 */
                private static final EventDetail defaultInstance = new EventDetail((byte) 0);

                static {
                    defaultInstance.initFields();
                }

                /**
                 * The numbers 1 to 7 are what go on the wire. getNumber maps a constant to its
                 * number for writing, and forNumber maps back when parsing.
                 */
                public enum EventType {
                    EVENT_INIT(1),
                    EVENT_START(2),
                    EVENT_CRASH(3),
                    EVENT_CLIENT(4),
                    EVENT_REFERRER(5),
                    EVENT_ERROR(6),
                    EVENT_ALIVE(7);

                    private final int value;

                    static {
                        new Object() {};
                    }

                    public final int getNumber() {
                        return this.value;
                    }

                    /**
                     * Returns null for any number outside 1 to 7, for example 0 or 8, which the
                     * parser treats as an unknown value.
                     */
                    public static EventType forNumber(int number) {
                        switch (number) {
                            case 1:
                                return EVENT_INIT;
                            case 2:
                                return EVENT_START;
                            case 3:
                                return EVENT_CRASH;
                            case 4:
                                return EVENT_CLIENT;
                            case 5:
                                return EVENT_REFERRER;
                            case 6:
                                return EVENT_ERROR;
                            case 7:
                                return EVENT_ALIVE;
                            default:
                                return null;
                        }
                    }

                    EventType(int value) {
                        this.value = value;
                    }
                }

                private EventDetail() {
                    super((byte) 0);
                }

                @Override
                protected Object writeReplace() throws ObjectStreamException {
                    return super.writeReplace();
                }

                EventDetail(char c) {
                    this();
                }

                EventDetail(CodedInputStream input, byte unused) throws InvalidProtocolBufferException {
                    this(input);
                }

                private EventDetail(byte unused) {
                }

                public static EventDetail getDefaultInstance() {
                    return defaultInstance;
                }

                /**
                 * Reads tags 8 and 16 (fields 1 and 2, varints), 24 (field 3, an enum number), and
                 * 34 and 42 (fields 4 and 5, length-delimited). It stops when the input ends or an
                 * unknown tag halts it.
                 */
                private EventDetail(CodedInputStream input) throws InvalidProtocolBufferException {
                    boolean done = false;
                    initFields();
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    this.bitField0_ |= 1;
                                    this.timeMillis_ = input.d();
                                    break;
                                case 16:
                                    this.bitField0_ |= 2;
                                    this.durationMillis_ = input.d();
                                    break;
                                case 24: {
                                    // unknown enum numbers are skipped
                                    EventType type = EventType.forNumber(input.h());
                                    // When the number is unknown the type bit stays clear, so the
                                    // detail fails computeIsInitialized because type is required.
                                    // A stream carrying type 9 parses but cannot pass build.
                                    if (type != null) {
                                        this.bitField0_ |= 4;
                                        this.type_ = type;
                                    }
                                    break;
                                }
                                case 34:
                                    this.bitField0_ |= 8;
                                    // Stored as returned by the stream; getName later casts any
                                    // non-String value to ByteString.
                                    this.name_ = input.f();
                                    break;
                                case 42:
                                    this.bitField0_ |= 16;
                                    this.value_ = input.f();
                                    break;
                                default:
                                    if (!a(input, tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                        }
                    }
                }

                private int bitField0_;
                private long timeMillis_;
                private long durationMillis_;
                private EventType type_;
                /**
                 * Holds a String when set through the builder, and whatever the stream read when
                 * parsed. getName converts a String to ByteString on first access.
                 */
                private Object name_;
                private Object value_;
                private byte memoizedIsInitialized = -1;
                private int memoizedSerializedSize = -1;

                public boolean hasTimeMillis() {
                    return (this.bitField0_ & 1) == 1;
                }

                public long getTimeMillis() {
                    return this.timeMillis_;
                }

                public boolean hasDurationMillis() {
                    return (this.bitField0_ & 2) == 2;
                }

                public long getDurationMillis() {
                    return this.durationMillis_;
                }

                public boolean hasType() {
                    return (this.bitField0_ & 4) == 4;
                }

                public EventType getType() {
                    return this.type_;
                }

                /**
                 * An absent name still yields an empty ByteString from getName, because initFields
                 * stores an empty String. Check this method to tell absence apart.
                 */
                public boolean hasName() {
                    return (this.bitField0_ & 8) == 8;
                }

                public ByteString getName() {
                    Object obj = this.name_;
                    // a String set through the builder is converted once and cached
                    if (obj instanceof String) {
                        ByteString bytes = ByteString.copyFromUtf8((String) obj);
                        this.name_ = bytes;
                        return bytes;
                    }
                    return (ByteString) obj;
                }

                public boolean hasValue() {
                    return (this.bitField0_ & 16) == 16;
                }

                /**
                 * Same lazy String-to-ByteString conversion as getName, applied to the value
                 * field.
                 */
                public ByteString getValue() {
                    Object obj = this.value_;
                    if (obj instanceof String) {
                        ByteString bytes = ByteString.copyFromUtf8((String) obj);
                        this.value_ = bytes;
                        return bytes;
                    }
                    return (ByteString) obj;
                }

                /**
                 * type defaults to EVENT_INIT, so getType returns that constant even when hasType
                 * is false.
                 */
                private void initFields() {
                    this.timeMillis_ = 0L;
                    this.durationMillis_ = 0L;
                    this.type_ = EventType.EVENT_INIT;
                    this.name_ = "";
                    this.value_ = "";
                }

                /**
                 * Requires the time, duration and type fields; name and value are never checked.
                 * Example: a detail with time, duration and type but no name is valid.
                 */
                public final boolean computeIsInitialized() {
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized != -1) {
                        return isInitialized == 1;
                    } else if (!hasTimeMillis()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else if (!hasDurationMillis()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else if (!hasType()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return true;
                    }
                }

                /**
                 * Fills the size cache, then writes present fields in order. type goes out as its
                 * getNumber value, and the text fields as bytes via getName and getValue.
                 */
                @Override
                public void writeTo(CodedOutputStream output) throws IOException {
                    getSerializedSize();
                    if ((this.bitField0_ & 1) == 1) {
                        output.a(1, this.timeMillis_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        output.a(2, this.durationMillis_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        output.b(3, this.type_.getNumber());
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        output.writeBytes(4, getName());
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        output.writeBytes(5, getValue());
                    }
                }

                /**
                 * Calling getName and getValue here converts any String fields to ByteString and
                 * caches them. writeTo calls this first, so it reuses the converted bytes.
                 */
                @Override
                public int getSerializedSize() {
                    int serializedSize = this.memoizedSerializedSize;
                    if (serializedSize != -1) {
                        return serializedSize;
                    }
                    int size = 0;
                    if ((this.bitField0_ & 1) == 1) {
                        size = 0 + CodedOutputStream.b(1, this.timeMillis_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.b(2, this.durationMillis_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        size += CodedOutputStream.e(3, this.type_.getNumber());
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        size += CodedOutputStream.computeBytesSize(4, getName());
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        size += CodedOutputStream.computeBytesSize(5, getValue());
                    }
                    this.memoizedSerializedSize = size;
                    return size;
                }

                public static EventDetailBuilder newBuilder() {
                    return new EventDetailBuilder();
                }

                /**
                 * Builder for EventDetail. name_ and value_ keep whatever object was set,
                 * typically a String from setName or setValue, until a built message converts it.
                 */
                public static final class EventDetailBuilder extends GeneratedMessageLite.Builder {
                    private int bitField0_;
                    private long timeMillis_;
                    private long durationMillis_;
                    private EventType type_ = EventType.EVENT_INIT;
                    private Object name_ = "";
                    private Object value_ = "";

                    private EventDetailBuilder() {
                    }

                    @Override
                    public AbstractMessageLite.Builder a() {
                        return copy();
                    }

                    @Override
                    public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                        return mergeFromStream(input, extensionRegistry);
                    }

                    @Override
                    public GeneratedMessageLite.Builder b() {
                        return copy();
                    }

                    @Override
                    public MessageLite c() {
                        return buildPartial();
                    }

                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        return copy();
                    }

                    /**
                     * Hands the raw name and value objects to the message, so String content is
                     * encoded only when the message's getters first run.
                     */
                    public EventDetail buildPartial() {
                        int toBitField = 1;
                        EventDetail eventDetail = new EventDetail('\0');
                        int fromBitField = this.bitField0_;
                        if ((fromBitField & 1) != 1) {
                            toBitField = 0;
                        }
                        eventDetail.timeMillis_ = this.timeMillis_;
                        if ((fromBitField & 2) == 2) {
                            toBitField |= 2;
                        }
                        eventDetail.durationMillis_ = this.durationMillis_;
                        if ((fromBitField & 4) == 4) {
                            toBitField |= 4;
                        }
                        eventDetail.type_ = this.type_;
                        if ((fromBitField & 8) == 8) {
                            toBitField |= 8;
                        }
                        eventDetail.name_ = this.name_;
                        if ((fromBitField & 16) == 16) {
                            toBitField |= 16;
                        }
                        eventDetail.value_ = this.value_;
                        eventDetail.bitField0_ = toBitField;
                        return eventDetail;
                    }

                    /**
                     * Rebuilds a builder from a partial message, keeping present fields only.
                     */
                    public EventDetailBuilder copy() {
                        return new EventDetailBuilder().mergeDetail(buildPartial());
                    }

                    /**
                     * Fails when any of time, duration or type is missing, for example on a
                     * builder that only had setName called.
                     */
                    public EventDetail build() {
                        EventDetail result = buildPartial();
                        if (!result.computeIsInitialized()) {
                            throw new UninitializedMessageException();
                        }
                        return result;
                    }

                    /**
                     * Scalars and type go through the setters. name and value are copied as stored
                     * objects, bypassing getName, so no UTF-8 conversion happens during the merge.
                     */
                    public EventDetailBuilder mergeDetail(EventDetail eventDetail) {
                        if (eventDetail != EventDetail.getDefaultInstance()) {
                            if (eventDetail.hasTimeMillis()) {
                                setTimeMillis(eventDetail.getTimeMillis());
                            }
                            if (eventDetail.hasDurationMillis()) {
                                setDurationMillis(eventDetail.getDurationMillis());
                            }
                            if (eventDetail.hasType()) {
                                setType(eventDetail.getType());
                            }
                            if (eventDetail.hasName()) {
                                this.bitField0_ |= 8;
                                this.name_ = eventDetail.name_;
                            }
                            if (eventDetail.hasValue()) {
                                this.bitField0_ |= 16;
                                this.value_ = eventDetail.value_;
                            }
                        }
                        return this;
                    }

                    /**
                     * Parses one EventDetail and merges it. A failure still merges the fields
                     * decoded before it.
                     */
                    public EventDetailBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                        EventDetail parsed = null;
                        try {
                            parsed = EventDetail.PARSER.parsePartialFrom(input, extensionRegistry);
                        } catch (InvalidProtocolBufferException e) {
                            // keep what was read before the failure
                            parsed = (EventDetail) e.getUnfinishedMessage();
                            throw e;
                        } finally {
                            if (parsed != null) {
                                mergeDetail(parsed);
                            }
                        }
                        return this;
                    }

                    public EventDetailBuilder setTimeMillis(long value) {
                        this.bitField0_ |= 1;
                        this.timeMillis_ = value;
                        return this;
                    }

                    public EventDetailBuilder setDurationMillis(long value) {
                        this.bitField0_ |= 2;
                        this.durationMillis_ = value;
                        return this;
                    }

                    /**
                     * Null is rejected. Any constant is accepted, including EVENT_INIT, which then
                     * counts as present.
                     */
                    public EventDetailBuilder setType(EventType eventType) {
                        if (eventType == null) {
                            throw new NullPointerException();
                        } else {
                            this.bitField0_ |= 4;
                            this.type_ = eventType;
                            return this;
                        }
                    }

                    /**
                     * Null is rejected, but an empty string is accepted and marks name present.
                     */
                    public EventDetailBuilder setName(String str) {
                        if (str == null) {
                            throw new NullPointerException();
                        } else {
                            this.bitField0_ |= 8;
                            this.name_ = str;
                            return this;
                        }
                    }

                    /**
                     * Same rule as setName: null throws, and an empty string counts as a present
                     * value.
                     */
                    public EventDetailBuilder setValue(String str) {
                        if (str == null) {
                            throw new NullPointerException();
                        } else {
                            this.bitField0_ |= 16;
                            this.value_ = str;
                            return this;
                        }
                    }
                }
            }

            /**
             * Context of an event. timeInfo (field 1) and label (field 2) are required. location
             * (field 3) and connection (field 4) are optional but must be valid when present.
             */
            public static final class EventContext extends GeneratedMessageLite {
                private static final long serialVersionUID = 0L;
                public static Parser<EventContext> PARSER = new AbstractParser() {
                    @Override
                    public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                        return new EventContext(input, extensionRegistry, (byte) 0);
                    }
                };
                private static final EventContext defaultInstance = new EventContext((byte) 0);

                static {
                    defaultInstance.initFields();
                }

                private EventContext() {
                    super((byte) 0);
                }

                @Override
                protected Object writeReplace() throws ObjectStreamException {
                    return super.writeReplace();
                }

                EventContext(char c) {
                    this();
                }

                EventContext(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
                    this(input, extensionRegistry);
                }

                private EventContext(byte unused) {
                }

                public static EventContext getDefaultInstance() {
                    return defaultInstance;
                }

                /**
                 * All four fields are length-delimited (tags 10, 18, 26, 34). The three message
                 * fields merge repeated occurrences into the earlier value; the label is simply
                 * replaced.
                 */
                private EventContext(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    boolean done = false;
                    initFields();
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10: {
                                    TimestampInfo.TimestampInfoBuilder builder = (this.bitField0_ & 1) == 1 ? this.timeInfo_.toBuilder() : null;
                                    this.timeInfo_ = input.readMessage(TimestampInfo.PARSER, extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeTimestampInfo(this.timeInfo_);
                                        this.timeInfo_ = builder.buildPartial();
                                    }
                                    this.bitField0_ |= 1;
                                    break;
                                }
                                case 18:
                                    this.bitField0_ |= 2;
                                    // A repeated label keeps the last value read. getLabel casts
                                    // any non-String value to ByteString.
                                    this.label_ = input.f();
                                    break;
                                case 26: {
                                    // Repeated location fields are merged through a
                                    // LocationInfoBuilder, so latitude from one occurrence and
                                    // longitude from another combine.
                                    LocationInfo.LocationInfoBuilder builder2 = (this.bitField0_ & 4) == 4 ? this.location_.toBuilder() : null;
                                    this.location_ = input.readMessage(LocationInfo.PARSER, extensionRegistry);
                                    if (builder2 != null) {
                                        builder2.mergeLocationInfo(this.location_);
                                        this.location_ = builder2.buildPartial();
                                    }
                                    this.bitField0_ |= 4;
                                    break;
                                }
                                case 34: {
                                    // Repeated connection fields are merged the same way, which
                                    // also merges their nested cell data through mergeCell.
                                    ConnectionInfo.ConnectionInfoBuilder builder3 = (this.bitField0_ & 8) == 8 ? this.connection_.toBuilder() : null;
                                    this.connection_ = input.readMessage(ConnectionInfo.PARSER, extensionRegistry);
                                    if (builder3 != null) {
                                        builder3.mergeConnection(this.connection_);
                                        this.connection_ = builder3.buildPartial();
                                    }
                                    this.bitField0_ |= 8;
                                    break;
                                }
                                default:
                                    if (!a(input, tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                        }
                    }
                }

                /**
                 * Presence bits: 1 timeInfo, 2 label, 4 location, 8 connection.
                 */
                private int bitField0_;
                private TimestampInfo timeInfo_;
                private Object label_;
                private LocationInfo location_;
                private ConnectionInfo connection_;
                private byte memoizedIsInitialized = -1;
                private int memoizedSerializedSize = -1;

                public boolean hasTimeInfo() {
                    return (this.bitField0_ & 1) == 1;
                }

                public TimestampInfo getTimeInfo() {
                    return this.timeInfo_;
                }

                public boolean hasLabel() {
                    return (this.bitField0_ & 2) == 2;
                }

                /**
                 * Converts a String label to ByteString once and caches it, like getName in
                 * EventDetail. An absent label yields an empty ByteString.
                 */
                public ByteString getLabel() {
                    Object obj = this.label_;
                    if (obj instanceof String) {
                        ByteString bytes = ByteString.copyFromUtf8((String) obj);
                        this.label_ = bytes;
                        return bytes;
                    }
                    return (ByteString) obj;
                }

                public boolean hasLocation() {
                    return (this.bitField0_ & 4) == 4;
                }

                public LocationInfo getLocation() {
                    return this.location_;
                }

                public boolean hasConnection() {
                    return (this.bitField0_ & 8) == 8;
                }

                public ConnectionInfo getConnection() {
                    return this.connection_;
                }

                /**
                 * Nested fields point at shared defaults and the label at an empty String, so
                 * getters never return null.
                 */
                private void initFields() {
                    this.timeInfo_ = TimestampInfo.getDefaultInstance();
                    this.label_ = "";
                    this.location_ = LocationInfo.getDefaultInstance();
                    this.connection_ = ConnectionInfo.getDefaultInstance();
                }

                /**
                 * Checks that timeInfo and label are present, then that timeInfo is valid, then
                 * checks location and connection only if they are present. Example: a timeInfo
                 * lacking accuracy fails on the third check even though the label is set.
                 */
                public final boolean computeIsInitialized() {
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized != -1) {
                        return isInitialized == 1;
                    } else if (!hasTimeInfo()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else if (!hasLabel()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else if (!getTimeInfo().computeIsInitialized()) {
                        this.memoizedIsInitialized = 0;
                        return false;
                    } else if (!hasLocation() || getLocation().computeIsInitialized()) {
                        // A present connection counts as valid when its type is set; its cell is
                        // not checked here.
                        if (hasConnection() && !getConnection().computeIsInitialized()) {
                            this.memoizedIsInitialized = 0;
                            return false;
                        }
                        this.memoizedIsInitialized = 1;
                        return true;
                    } else {
                        this.memoizedIsInitialized = 0;
                        return false;
                    }
                }

                /**
                 * Fills the size cache and writes the four fields in number order, skipping absent
                 * ones.
                 */
                @Override
                public void writeTo(CodedOutputStream output) throws IOException {
                    getSerializedSize();
                    if ((this.bitField0_ & 1) == 1) {
                        output.writeMessage(1, this.timeInfo_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        output.writeBytes(2, getLabel());
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        output.writeMessage(3, this.location_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        output.writeMessage(4, this.connection_);
                    }
                }

                @Override
                public int getSerializedSize() {
                    int serializedSize = this.memoizedSerializedSize;
                    if (serializedSize != -1) {
                        return serializedSize;
                    }
                    int size = 0;
                    if ((this.bitField0_ & 1) == 1) {
                        size = 0 + CodedOutputStream.computeMessageSize(1, this.timeInfo_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.computeBytesSize(2, getLabel());
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        size += CodedOutputStream.computeMessageSize(3, this.location_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        size += CodedOutputStream.computeMessageSize(4, this.connection_);
                    }
                    this.memoizedSerializedSize = size;
                    return size;
                }

                public static ContextBuilder newBuilder() {
                    return new ContextBuilder();
                }

                /**
                 * Gives a builder seeded with the argument's present fields.
                 * EventEntryBuilder.mergeContext uses it to combine two contexts.
                 */
                public static ContextBuilder newBuilderFrom(EventContext eventContext) {
                    return newBuilder().mergeContext(eventContext);
                }

                public ContextBuilder toBuilder() {
                    return newBuilderFrom(this);
                }

                /**
                 * Builder for EventContext, using the same four presence bits as the message.
                 */
                public static final class ContextBuilder extends GeneratedMessageLite.Builder {
                    private int bitField0_;
                    private TimestampInfo timeInfo_ = TimestampInfo.getDefaultInstance();
                    private Object label_ = "";
                    private LocationInfo location_ = LocationInfo.getDefaultInstance();
                    private ConnectionInfo connection_ = ConnectionInfo.getDefaultInstance();

                    private ContextBuilder() {
                    }

                    @Override
                    public AbstractMessageLite.Builder a() {
                        return copy();
                    }

                    @Override
                    public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                        return mergeFromStream(input, extensionRegistry);
                    }

                    @Override
                    public GeneratedMessageLite.Builder b() {
                        return copy();
                    }

                    @Override
                    public MessageLite c() {
                        return buildPartial();
                    }

                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        return copy();
                    }

                    /**
                     * Copies all four values and the present bits into a new context. Nested
                     * messages and the label are shared by reference.
                     */
                    public EventContext buildPartial() {
                        int toBitField = 1;
                        EventContext eventContext = new EventContext('\0');
                        int fromBitField = this.bitField0_;
                        if ((fromBitField & 1) != 1) {
                            toBitField = 0;
                        }
                        eventContext.timeInfo_ = this.timeInfo_;
                        if ((fromBitField & 2) == 2) {
                            toBitField |= 2;
                        }
                        eventContext.label_ = this.label_;
                        if ((fromBitField & 4) == 4) {
                            toBitField |= 4;
                        }
                        eventContext.location_ = this.location_;
                        if ((fromBitField & 8) == 8) {
                            toBitField |= 8;
                        }
                        eventContext.connection_ = this.connection_;
                        eventContext.bitField0_ = toBitField;
                        return eventContext;
                    }

                    public ContextBuilder copy() {
                        return new ContextBuilder().mergeContext(buildPartial());
                    }

                    /**
                     * Fails when timeInfo or label is missing, or when a present nested message is
                     * invalid.
                     */
                    public EventContext build() {
                        EventContext result = buildPartial();
                        if (!result.computeIsInitialized()) {
                            throw new UninitializedMessageException();
                        }
                        return result;
                    }

                    /**
                     * timeInfo, location and connection are merged field by field. The label is
                     * taken as the stored object and overwrites any earlier one.
                     */
                    public ContextBuilder mergeContext(EventContext eventContext) {
                        if (eventContext != EventContext.getDefaultInstance()) {
                            if (eventContext.hasTimeInfo()) {
                                mergeTimeInfo(eventContext.getTimeInfo());
                            }
                            if (eventContext.hasLabel()) {
                                this.bitField0_ |= 2;
                                this.label_ = eventContext.label_;
                            }
                            if (eventContext.hasLocation()) {
                                mergeLocation(eventContext.getLocation());
                            }
                            if (eventContext.hasConnection()) {
                                mergeConnection(eventContext.getConnection());
                            }
                        }
                        return this;
                    }

                    /**
                     * Parses a whole context and merges it, including partial content when parsing
                     * fails.
                     */
                    public ContextBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                        EventContext parsed = null;
                        try {
                            parsed = EventContext.PARSER.parsePartialFrom(input, extensionRegistry);
                        } catch (InvalidProtocolBufferException e) {
                            // keep what was read before the failure
                            parsed = (EventContext) e.getUnfinishedMessage();
                            throw e;
                        } finally {
                            if (parsed != null) {
                                mergeContext(parsed);
                            }
                        }
                        return this;
                    }

                    /**
                     * Replaces timeInfo without merging; null is rejected.
                     */
                    public ContextBuilder setTimeInfo(TimestampInfo timestampInfo) {
                        if (timestampInfo == null) {
                            throw new NullPointerException();
                        }
                        this.timeInfo_ = timestampInfo;
                        this.bitField0_ |= 1;
                        return this;
                    }

                    /**
                     * Takes the argument as is when timeInfo is unset or still the default.
                     * Otherwise it builds a combined TimestampInfo in which the argument's present
                     * fields win.
                     */
                    public ContextBuilder mergeTimeInfo(TimestampInfo timestampInfo) {
                        if ((this.bitField0_ & 1) != 1 || this.timeInfo_ == TimestampInfo.getDefaultInstance()) {
                            this.timeInfo_ = timestampInfo;
                        } else {
                            this.timeInfo_ = TimestampInfo.newBuilderFrom(this.timeInfo_).mergeTimestampInfo(timestampInfo).buildPartial();
                        }
                        this.bitField0_ |= 1;
                        return this;
                    }

                    /**
                     * Null is rejected. An empty label is accepted, counts as present and
                     * satisfies the required-field check.
                     */
                    public ContextBuilder setLabel(String str) {
                        if (str == null) {
                            throw new NullPointerException();
                        } else {
                            this.bitField0_ |= 2;
                            this.label_ = str;
                            return this;
                        }
                    }

                    /**
                     * Replaces the location outright; null is rejected.
                     */
                    public ContextBuilder setLocation(LocationInfo locationInfo) {
                        if (locationInfo == null) {
                            throw new NullPointerException();
                        }
                        this.location_ = locationInfo;
                        this.bitField0_ |= 4;
                        return this;
                    }

                    /**
                     * Merges into an existing location; the argument's latitude and longitude,
                     * when present, override those already held.
                     */
                    public ContextBuilder mergeLocation(LocationInfo locationInfo) {
                        if ((this.bitField0_ & 4) != 4 || this.location_ == LocationInfo.getDefaultInstance()) {
                            this.location_ = locationInfo;
                        } else {
                            this.location_ = LocationInfo.newBuilderFrom(this.location_).mergeLocationInfo(locationInfo).buildPartial();
                        }
                        this.bitField0_ |= 4;
                        return this;
                    }

                    /**
                     * Replaces the connection outright; null is rejected.
                     */
                    public ContextBuilder setConnection(ConnectionInfo connectionInfo) {
                        if (connectionInfo == null) {
                            throw new NullPointerException();
                        }
                        this.connection_ = connectionInfo;
                        this.bitField0_ |= 8;
                        return this;
                    }

                    /**
                     * Merges into an existing connection, so a type and a cell from different
                     * sources combine.
                     */
                    public ContextBuilder mergeConnection(ConnectionInfo connectionInfo) {
                        if ((this.bitField0_ & 8) != 8 || this.connection_ == ConnectionInfo.getDefaultInstance()) {
                            this.connection_ = connectionInfo;
                        } else {
                            this.connection_ = ConnectionInfo.newBuilderFrom(this.connection_).mergeConnection(connectionInfo).buildPartial();
                        }
                        this.bitField0_ |= 8;
                        return this;
                    }
                }

                /**
                 * Connection data. type (field 1, a ConnectionType) is required, and cell (field
                 * 2, a CellInfo) is optional.
                 */
                public static final class ConnectionInfo extends GeneratedMessageLite {
                    private static final long serialVersionUID = 0L;
                    public static Parser<ConnectionInfo> PARSER = new AbstractParser() {
                        @Override
                        public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                            return new ConnectionInfo(input, extensionRegistry, (byte) 0);
                        }
                    };
                    /**
                     * Default connection: type is CONN_CELL but bit 1 is clear, so hasType is
                     * false and the instance is not valid.
                     */
                    private static final ConnectionInfo defaultInstance = new ConnectionInfo((byte) 0);

                    static {
                        defaultInstance.initFields();
                    }

                    private ConnectionInfo() {
                        super((byte) 0);
                    }

                    @Override
                    protected Object writeReplace() throws ObjectStreamException {
                        return super.writeReplace();
                    }

                    ConnectionInfo(char c) {
                        this();
                    }

                    ConnectionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
                        this(input, extensionRegistry);
                    }

                    private ConnectionInfo(byte unused) {
                    }

                    public static ConnectionInfo getDefaultInstance() {
                        return defaultInstance;
                    }

                    /**
                     * Reads tag 8 as a ConnectionType number and tag 18 as a nested cell.
                     */
                    private ConnectionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                        boolean done = false;
                        initFields();
                        while (!done) {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8: {
                                        // unknown enum numbers are skipped
                                        ConnectionType type = ConnectionType.forNumber(input.h());
                                        // An unknown number such as 2 leaves bit 1 clear, so the
                                        // connection fails computeIsInitialized even though it
                                        // parsed.
                                        if (type != null) {
                                            this.bitField0_ |= 1;
                                            this.type_ = type;
                                        }
                                        break;
                                    }
                                    case 18: {
                                        // Repeated cell fields merge through a CellInfoBuilder,
                                        // with later sub-fields overriding earlier ones.
                                        CellInfo.CellInfoBuilder builder = (this.bitField0_ & 2) == 2 ? this.cell_.toBuilder() : null;
                                        this.cell_ = input.readMessage(CellInfo.PARSER, extensionRegistry);
                                        if (builder != null) {
                                            builder.mergeCellInfo(this.cell_);
                                            this.cell_ = builder.buildPartial();
                                        }
                                        this.bitField0_ |= 2;
                                        break;
                                    }
                                    default:
                                        if (!a(input, tag)) {
                                            done = true;
                                        }
                                        break;
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw e.setUnfinishedMessage(this);
                            } catch (IOException e) {
                                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                            }
                        }
                    }

                    /**
                     * Presence bits: 1 type, 2 cell.
                     */
                    private int bitField0_;
                    private ConnectionType type_;
                    private CellInfo cell_;
                    private byte memoizedIsInitialized = -1;
                    private int memoizedSerializedSize = -1;

                    public boolean hasType() {
                        return (this.bitField0_ & 1) == 1;
                    }

                    public ConnectionType getType() {
                        return this.type_;
                    }

                    public boolean hasCell() {
                        return (this.bitField0_ & 2) == 2;
                    }

                    public CellInfo getCell() {
                        return this.cell_;
                    }

                    /**
                     * type defaults to CONN_CELL, so getType returns it even when hasType is
                     * false.
                     */
                    private void initFields() {
                        this.type_ = ConnectionType.CONN_CELL;
                        this.cell_ = CellInfo.getDefaultInstance();
                    }

                    /**
                     * Only type is required. The cell is not checked, and CellInfo's own check
                     * returns true in every case anyway.
                     */
                    public final boolean computeIsInitialized() {
                        byte isInitialized = this.memoizedIsInitialized;
                        if (isInitialized != -1) {
                            return isInitialized == 1;
                        } else if (!hasType()) {
                            this.memoizedIsInitialized = 0;
                            return false;
                        } else {
                            this.memoizedIsInitialized = 1;
                            return true;
                        }
                    }

                    /**
                     * Writes the type as its number and the cell as a nested message, each only
                     * when present.
                     */
                    @Override
                    public void writeTo(CodedOutputStream output) throws IOException {
                        getSerializedSize();
                        if ((this.bitField0_ & 1) == 1) {
                            output.b(1, this.type_.getNumber());
                        }
                        if ((this.bitField0_ & 2) == 2) {
                            output.writeMessage(2, this.cell_);
                        }
                    }

                    @Override
                    public int getSerializedSize() {
                        int serializedSize = this.memoizedSerializedSize;
                        if (serializedSize != -1) {
                            return serializedSize;
                        }
                        int size = 0;
                        if ((this.bitField0_ & 1) == 1) {
                            size = 0 + CodedOutputStream.e(1, this.type_.getNumber());
                        }
                        if ((this.bitField0_ & 2) == 2) {
                            size += CodedOutputStream.computeMessageSize(2, this.cell_);
                        }
                        this.memoizedSerializedSize = size;
                        return size;
                    }

                    public static ConnectionInfoBuilder newBuilder() {
                        return new ConnectionInfoBuilder();
                    }

                    /**
                     * Seeds a builder with the argument's present fields.
                     * ContextBuilder.mergeConnection uses it to combine connections.
                     */
                    public static ConnectionInfoBuilder newBuilderFrom(ConnectionInfo connectionInfo) {
                        return newBuilder().mergeConnection(connectionInfo);
                    }

                    public ConnectionInfoBuilder toBuilder() {
                        return newBuilderFrom(this);
                    }

                    public static final class ConnectionInfoBuilder extends GeneratedMessageLite.Builder {
                        private int bitField0_;
                        private ConnectionType type_ = ConnectionType.CONN_CELL;
                        private CellInfo cell_ = CellInfo.getDefaultInstance();

                        private ConnectionInfoBuilder() {
                        }

                        @Override
                        public AbstractMessageLite.Builder a() {
                            return copy();
                        }

                        @Override
                        public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                            return mergeFromStream(input, extensionRegistry);
                        }

                        @Override
                        public GeneratedMessageLite.Builder b() {
                            return copy();
                        }

                        @Override
                        public MessageLite c() {
                            return buildPartial();
                        }

                        @Override
                        public Object clone() throws CloneNotSupportedException {
                            return copy();
                        }

                        /**
                         * Copies type and cell, with their present bits, into a new
                         * ConnectionInfo.
                         */
                        public ConnectionInfo buildPartial() {
                            int toBitField = 1;
                            ConnectionInfo connectionInfo = new ConnectionInfo('\0');
                            int fromBitField = this.bitField0_;
                            if ((fromBitField & 1) != 1) {
                                toBitField = 0;
                            }
                            connectionInfo.type_ = this.type_;
                            if ((fromBitField & 2) == 2) {
                                toBitField |= 2;
                            }
                            connectionInfo.cell_ = this.cell_;
                            connectionInfo.bitField0_ = toBitField;
                            return connectionInfo;
                        }

                        public ConnectionInfoBuilder copy() {
                            return new ConnectionInfoBuilder().mergeConnection(buildPartial());
                        }

                        /**
                         * Fails only when type was never set.
                         */
                        public ConnectionInfo build() {
                            ConnectionInfo result = buildPartial();
                            if (!result.computeIsInitialized()) {
                                throw new UninitializedMessageException();
                            }
                            return result;
                        }

                        /**
                         * A present type replaces the builder's type; a present cell is merged via
                         * mergeCell.
                         */
                        public ConnectionInfoBuilder mergeConnection(ConnectionInfo connectionInfo) {
                            if (connectionInfo != ConnectionInfo.getDefaultInstance()) {
                                if (connectionInfo.hasType()) {
                                    setType(connectionInfo.getType());
                                }
                                if (connectionInfo.hasCell()) {
                                    mergeCell(connectionInfo.getCell());
                                }
                            }
                            return this;
                        }

                        public ConnectionInfoBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                            ConnectionInfo parsed = null;
                            try {
                                parsed = ConnectionInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                            } catch (InvalidProtocolBufferException e) {
                                // keep what was read before the failure
                                parsed = (ConnectionInfo) e.getUnfinishedMessage();
                                throw e;
                            } finally {
                                if (parsed != null) {
                                    mergeConnection(parsed);
                                }
                            }
                            return this;
                        }

                        public ConnectionInfoBuilder setType(ConnectionType connectionType) {
                            if (connectionType == null) {
                                throw new NullPointerException();
                            }
                            this.bitField0_ |= 1;
                            this.type_ = connectionType;
                            return this;
                        }

                        public ConnectionInfoBuilder setCell(CellInfo cellInfo) {
                            if (cellInfo == null) {
                                throw new NullPointerException();
                            }
                            this.cell_ = cellInfo;
                            this.bitField0_ |= 2;
                            return this;
                        }

                        /**
                         * Merges into the held cell when one is set and is not the default;
                         * otherwise takes the argument as is. The test is written the other way
                         * round from the other merge methods but selects the same branches.
                         */
                        public ConnectionInfoBuilder mergeCell(CellInfo cellInfo) {
                            if ((this.bitField0_ & 2) == 2 && this.cell_ != CellInfo.getDefaultInstance()) {
                                this.cell_ = CellInfo.newBuilderFrom(this.cell_).mergeCellInfo(cellInfo).buildPartial();
                            } else {
                                this.cell_ = cellInfo;
                            }
                            this.bitField0_ |= 2;
                            return this;
                        }
                    }

                    /**
                     * Cellular network details in which every field is optional. operatorName
                     * (field 1) and networkType (field 7) are text; the other five are ints.
                     */
                    public static final class CellInfo extends GeneratedMessageLite {
                        private static final long serialVersionUID = 0L;
                        public static Parser<CellInfo> PARSER = new AbstractParser() {
                            @Override
                            public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                                return new CellInfo(input, (byte) 0);
                            }
                        };
                        /**
                         * Because CellInfo has no required fields, even this empty default passes
                         * computeIsInitialized.
                         */
                        private static final CellInfo defaultInstance = new CellInfo((byte) 0);

                        static {
                            defaultInstance.initFields();
                        }

                        private CellInfo() {
                            super((byte) 0);
                        }

                        @Override
                        protected Object writeReplace() throws ObjectStreamException {
                            return super.writeReplace();
                        }

                        CellInfo(char c) {
                            this();
                        }

                        CellInfo(CodedInputStream input, byte unused) throws InvalidProtocolBufferException {
                            this(input);
                        }

                        private CellInfo(byte unused) {
                        }

                        public static CellInfo getDefaultInstance() {
                            return defaultInstance;
                        }

                        /**
                         * Reads tags 10 and 58 as length-delimited text and tags 16 through 48 as
                         * varints for fields 2 to 6. On repeats, the last value wins.
                         */
                        private CellInfo(CodedInputStream input) throws InvalidProtocolBufferException {
                            boolean done = false;
                            initFields();
                            while (!done) {
                                try {
                                    int tag = input.readTag();
                                    switch (tag) {
                                        case 0:
                                            done = true;
                                            break;
                                        case 10:
                                            this.bitField0_ |= 1;
                                            this.operatorName_ = input.f();
                                            break;
                                        case 16:
                                            this.bitField0_ |= 2;
                                            this.mobileCountryCode_ = input.g();
                                            break;
                                        case 24:
                                            this.bitField0_ |= 4;
                                            this.mobileNetworkCode_ = input.g();
                                            break;
                                        case 32:
                                            this.bitField0_ |= 8;
                                            this.locationAreaCode_ = input.g();
                                            break;
                                        case 40:
                                            this.bitField0_ |= 16;
                                            this.cellId_ = input.g();
                                            break;
                                        case 48:
                                            this.bitField0_ |= 32;
                                            this.signalStrength_ = input.i();
                                            break;
                                        case 58:
                                            this.bitField0_ |= 64;
                                            this.networkType_ = input.f();
                                            break;
                                        default:
                                            if (!a(input, tag)) {
                                                done = true;
                                            }
                                            break;
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    throw e.setUnfinishedMessage(this);
                                } catch (IOException e) {
                                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                                }
                            }
                        }

                        /**
                         * Presence bits run 1, 2, 4, 8, 16, 32, 64 for fields 1 to 7, in
                         * declaration order.
                         */
                        private int bitField0_;
                        private Object operatorName_;
                        private int mobileCountryCode_;
                        private int mobileNetworkCode_;
                        private int locationAreaCode_;
                        private int cellId_;
                        private int signalStrength_;
                        private Object networkType_;
                        private byte memoizedIsInitialized = -1;
                        private int memoizedSerializedSize = -1;

                        public boolean hasOperatorName() {
                            return (this.bitField0_ & 1) == 1;
                        }

                        /**
                         * Same lazy String-to-ByteString conversion as the other text getters; an
                         * absent operator name yields an empty ByteString.
                         */
                        public ByteString getOperatorName() {
                            Object obj = this.operatorName_;
                            if (obj instanceof String) {
                                ByteString bytes = ByteString.copyFromUtf8((String) obj);
                                this.operatorName_ = bytes;
                                return bytes;
                            }
                            return (ByteString) obj;
                        }

                        public boolean hasMobileCountryCode() {
                            return (this.bitField0_ & 2) == 2;
                        }

                        public int getMobileCountryCode() {
                            return this.mobileCountryCode_;
                        }

                        public boolean hasMobileNetworkCode() {
                            return (this.bitField0_ & 4) == 4;
                        }

                        public int getMobileNetworkCode() {
                            return this.mobileNetworkCode_;
                        }

                        public boolean hasLocationAreaCode() {
                            return (this.bitField0_ & 8) == 8;
                        }

                        public int getLocationAreaCode() {
                            return this.locationAreaCode_;
                        }

                        public boolean hasCellId() {
                            return (this.bitField0_ & 16) == 16;
                        }

                        public int getCellId() {
                            return this.cellId_;
                        }

                        public boolean hasSignalStrength() {
                            return (this.bitField0_ & 32) == 32;
                        }

                        public int getSignalStrength() {
                            return this.signalStrength_;
                        }

                        public boolean hasNetworkType() {
                            return (this.bitField0_ & 64) == 64;
                        }

                        public ByteString getNetworkType() {
                            Object obj = this.networkType_;
                            if (obj instanceof String) {
                                ByteString bytes = ByteString.copyFromUtf8((String) obj);
                                this.networkType_ = bytes;
                                return bytes;
                            }
                            return (ByteString) obj;
                        }

                        /**
                         * All ints start at 0 and both text fields at an empty String, so absent
                         * fields read as those values.
                         */
                        private void initFields() {
                            this.operatorName_ = "";
                            this.mobileCountryCode_ = 0;
                            this.mobileNetworkCode_ = 0;
                            this.locationAreaCode_ = 0;
                            this.cellId_ = 0;
                            this.signalStrength_ = 0;
                            this.networkType_ = "";
                        }

                        /**
                         * No field is required, so this always reports valid; the result is still
                         * cached.
                         */
                        public final boolean computeIsInitialized() {
                            byte isInitialized = this.memoizedIsInitialized;
                            if (isInitialized != -1) {
                                return isInitialized == 1;
                            }
                            this.memoizedIsInitialized = 1;
                            return true;
                        }

                        /**
                         * Fills the size cache and writes the seven fields in number order, each
                         * only if its bit is set.
                         */
                        @Override
                        public void writeTo(CodedOutputStream output) throws IOException {
                            getSerializedSize();
                            if ((this.bitField0_ & 1) == 1) {
                                output.writeBytes(1, getOperatorName());
                            }
                            if ((this.bitField0_ & 2) == 2) {
                                output.a(2, this.mobileCountryCode_);
                            }
                            if ((this.bitField0_ & 4) == 4) {
                                output.a(3, this.mobileNetworkCode_);
                            }
                            if ((this.bitField0_ & 8) == 8) {
                                output.a(4, this.locationAreaCode_);
                            }
                            if ((this.bitField0_ & 16) == 16) {
                                output.a(5, this.cellId_);
                            }
                            if ((this.bitField0_ & 32) == 32) {
                                output.c(6, this.signalStrength_);
                            }
                            if ((this.bitField0_ & 64) == 64) {
                                output.writeBytes(7, getNetworkType());
                            }
                        }

                        /**
                         * Sums the sizes of present fields only, so a CellInfo with no bits set
                         * has size 0.
                         */
                        @Override
                        public int getSerializedSize() {
                            int serializedSize = this.memoizedSerializedSize;
                            if (serializedSize != -1) {
                                return serializedSize;
                            }
                            int size = 0;
                            if ((this.bitField0_ & 1) == 1) {
                                size = 0 + CodedOutputStream.computeBytesSize(1, getOperatorName());
                            }
                            if ((this.bitField0_ & 2) == 2) {
                                size += CodedOutputStream.d(2, this.mobileCountryCode_);
                            }
                            if ((this.bitField0_ & 4) == 4) {
                                size += CodedOutputStream.d(3, this.mobileNetworkCode_);
                            }
                            if ((this.bitField0_ & 8) == 8) {
                                size += CodedOutputStream.d(4, this.locationAreaCode_);
                            }
                            if ((this.bitField0_ & 16) == 16) {
                                size += CodedOutputStream.d(5, this.cellId_);
                            }
                            if ((this.bitField0_ & 32) == 32) {
                                size += CodedOutputStream.f(6, this.signalStrength_);
                            }
                            if ((this.bitField0_ & 64) == 64) {
                                size += CodedOutputStream.computeBytesSize(7, getNetworkType());
                            }
                            this.memoizedSerializedSize = size;
                            return size;
                        }

                        public static CellInfoBuilder newBuilder() {
                            return new CellInfoBuilder();
                        }

                        /**
                         * Seeds a builder with the argument's present fields.
                         * ConnectionInfoBuilder.mergeCell uses it.
                         */
                        public static CellInfoBuilder newBuilderFrom(CellInfo cellInfo) {
                            return newBuilder().mergeCellInfo(cellInfo);
                        }

                        public CellInfoBuilder toBuilder() {
                            return newBuilderFrom(this);
                        }

                        /**
                         * Builder for CellInfo, using the same seven presence bits. Its text
                         * fields keep the object that was set until a built message converts it.
                         */
                        public static final class CellInfoBuilder extends GeneratedMessageLite.Builder {
                            private int bitField0_;
                            private int mobileCountryCode_;
                            private int mobileNetworkCode_;
                            private int locationAreaCode_;
                            private int cellId_;
                            private int signalStrength_;
                            private Object operatorName_ = "";
                            private Object networkType_ = "";

                            private CellInfoBuilder() {
                            }

                            @Override
                            public AbstractMessageLite.Builder a() {
                                return copy();
                            }

                            @Override
                            public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                                return mergeFromStream(input, extensionRegistry);
                            }

                            @Override
                            public GeneratedMessageLite.Builder b() {
                                return copy();
                            }

                            @Override
                            public MessageLite c() {
                                return buildPartial();
                            }

                            @Override
                            public Object clone() throws CloneNotSupportedException {
                                return copy();
                            }

                            /**
                             * Copies all seven values and maps each present bit into the new
                             * message. For example, a builder with only setCellId called yields
                             * bitField0_ 16.
                             */
                            public CellInfo buildPartial() {
                                int toBitField = 1;
                                CellInfo cellInfo = new CellInfo('\0');
                                int fromBitField = this.bitField0_;
                                if ((fromBitField & 1) != 1) {
                                    toBitField = 0;
                                }
                                cellInfo.operatorName_ = this.operatorName_;
                                if ((fromBitField & 2) == 2) {
                                    toBitField |= 2;
                                }
                                cellInfo.mobileCountryCode_ = this.mobileCountryCode_;
                                if ((fromBitField & 4) == 4) {
                                    toBitField |= 4;
                                }
                                cellInfo.mobileNetworkCode_ = this.mobileNetworkCode_;
                                if ((fromBitField & 8) == 8) {
                                    toBitField |= 8;
                                }
                                cellInfo.locationAreaCode_ = this.locationAreaCode_;
                                if ((fromBitField & 16) == 16) {
                                    toBitField |= 16;
                                }
                                cellInfo.cellId_ = this.cellId_;
                                if ((fromBitField & 32) == 32) {
                                    toBitField |= 32;
                                }
                                cellInfo.signalStrength_ = this.signalStrength_;
                                if ((fromBitField & 64) == 64) {
                                    toBitField |= 64;
                                }
                                cellInfo.networkType_ = this.networkType_;
                                cellInfo.bitField0_ = toBitField;
                                return cellInfo;
                            }

                            public CellInfoBuilder copy() {
                                return new CellInfoBuilder().mergeCellInfo(buildPartial());
                            }

                            /**
                             * Since CellInfo.computeIsInitialized always returns true, this never
                             * throws UninitializedMessageException.
                             */
                            public CellInfo build() {
                                CellInfo result = buildPartial();
                                if (!result.computeIsInitialized()) {
                                    throw new UninitializedMessageException();
                                }
                                return result;
                            }

                            /**
                             * Present ints go through the setters. Both text fields are copied as
                             * stored objects, without conversion.
                             */
                            public CellInfoBuilder mergeCellInfo(CellInfo cellInfo) {
                                if (cellInfo != CellInfo.getDefaultInstance()) {
                                    if (cellInfo.hasOperatorName()) {
                                        this.bitField0_ |= 1;
                                        this.operatorName_ = cellInfo.operatorName_;
                                    }
                                    if (cellInfo.hasMobileCountryCode()) {
                                        setMobileCountryCode(cellInfo.getMobileCountryCode());
                                    }
                                    if (cellInfo.hasMobileNetworkCode()) {
                                        setMobileNetworkCode(cellInfo.getMobileNetworkCode());
                                    }
                                    if (cellInfo.hasLocationAreaCode()) {
                                        setLocationAreaCode(cellInfo.getLocationAreaCode());
                                    }
                                    if (cellInfo.hasCellId()) {
                                        setCellId(cellInfo.getCellId());
                                    }
                                    if (cellInfo.hasSignalStrength()) {
                                        setSignalStrength(cellInfo.getSignalStrength());
                                    }
                                    if (cellInfo.hasNetworkType()) {
                                        this.bitField0_ |= 64;
                                        this.networkType_ = cellInfo.networkType_;
                                    }
                                }
                                return this;
                            }

                            /**
                             * Parses one CellInfo and merges it, keeping partial content on
                             * failure.
                             */
                            public CellInfoBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                                CellInfo parsed = null;
                                try {
                                    parsed = CellInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                                } catch (InvalidProtocolBufferException e) {
                                    // keep what was read before the failure
                                    parsed = (CellInfo) e.getUnfinishedMessage();
                                    throw e;
                                } finally {
                                    if (parsed != null) {
                                        mergeCellInfo(parsed);
                                    }
                                }
                                return this;
                            }

                            /**
                             * Null is rejected; an empty string marks the operator name present.
                             */
                            public CellInfoBuilder setOperatorName(String str) {
                                if (str == null) {
                                    throw new NullPointerException();
                                } else {
                                    this.bitField0_ |= 1;
                                    this.operatorName_ = str;
                                    return this;
                                }
                            }

                            /**
                             * Setting any int, 0 included, marks the field present; the same holds
                             * for the other int setters below.
                             */
                            public CellInfoBuilder setMobileCountryCode(int value) {
                                this.bitField0_ |= 2;
                                this.mobileCountryCode_ = value;
                                return this;
                            }

                            public CellInfoBuilder setMobileNetworkCode(int value) {
                                this.bitField0_ |= 4;
                                this.mobileNetworkCode_ = value;
                                return this;
                            }

                            public CellInfoBuilder setLocationAreaCode(int value) {
                                this.bitField0_ |= 8;
                                this.locationAreaCode_ = value;
                                return this;
                            }

                            public CellInfoBuilder setCellId(int value) {
                                this.bitField0_ |= 16;
                                this.cellId_ = value;
                                return this;
                            }

                            public CellInfoBuilder setSignalStrength(int value) {
                                this.bitField0_ |= 32;
                                this.signalStrength_ = value;
                                return this;
                            }
                        }
                    }

                    /**
                     * The numbers 0 and 1 are the wire values. 0 is also the value that initFields
                     * and the builder start with.
                     */
                    public enum ConnectionType {
                        CONN_CELL(0),
                        CONN_WIFI(1);

                        private final int value;

                        static {
                            new Object() {};
                        }

                        public final int getNumber() {
                            return this.value;
                        }

                        /**
                         * Returns null for anything but 0 or 1, which the ConnectionInfo parser
                         * treats as unknown.
                         */
                        public static ConnectionType forNumber(int number) {
                            switch (number) {
                                case 0:
                                    return CONN_CELL;
                                case 1:
                                    return CONN_WIFI;
                                default:
                                    return null;
                            }
                        }

                        ConnectionType(int value) {
                            this.value = value;
                        }
                    }
                }

                /**
                 * Geographic point with latitude (field 1) and longitude (field 2), both required
                 * doubles.
                 */
                public static final class LocationInfo extends GeneratedMessageLite {
                    private static final long serialVersionUID = 0L;
                    public static Parser<LocationInfo> PARSER = new AbstractParser() {
                        @Override
                        public Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                            return new LocationInfo(input, (byte) 0);
                        }
                    };
                    /**
                     * Default location with both coordinates at 0.0 and no bits set, so it fails
                     * computeIsInitialized.
                     */
                    private static final LocationInfo defaultInstance = new LocationInfo((byte) 0);

                    static {
                        defaultInstance.initFields();
                    }

                    private LocationInfo() {
                        super((byte) 0);
                    }

                    @Override
                    protected Object writeReplace() throws ObjectStreamException {
                        return super.writeReplace();
                    }

                    LocationInfo(char c) {
                        this();
                    }

                    LocationInfo(CodedInputStream input, byte unused) throws InvalidProtocolBufferException {
                        this(input);
                    }

                    private LocationInfo(byte unused) {
                    }

                    public static LocationInfo getDefaultInstance() {
                        return defaultInstance;
                    }

                    /**
                     * Tags 9 and 17 are fields 1 and 2 with wire type 1, the fixed 64-bit encoding
                     * used for doubles.
                     */
                    private LocationInfo(CodedInputStream input) throws InvalidProtocolBufferException {
                        boolean done = false;
                        initFields();
                        while (!done) {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 9:
                                        this.bitField0_ |= 1;
                                        this.latitude_ = input.readDouble();
                                        break;
                                    case 17:
                                        this.bitField0_ |= 2;
                                        this.longitude_ = input.readDouble();
                                        break;
                                    default:
                                        if (!a(input, tag)) {
                                            done = true;
                                        }
                                        break;
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw e.setUnfinishedMessage(this);
                            } catch (IOException e) {
                                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                            }
                        }
                    }

                    /**
                     * Presence bits: 1 latitude, 2 longitude.
                     */
                    private int bitField0_;
                    private double latitude_;
                    private double longitude_;
                    private byte memoizedIsInitialized = -1;
                    private int memoizedSerializedSize = -1;

                    public boolean hasLatitude() {
                        return (this.bitField0_ & 1) == 1;
                    }

                    public double getLatitude() {
                        return this.latitude_;
                    }

                    public boolean hasLongitude() {
                        return (this.bitField0_ & 2) == 2;
                    }

                    public double getLongitude() {
                        return this.longitude_;
                    }

                    /**
                     * Both coordinates start at 0.0, so an absent coordinate reads as 0.0 and only
                     * hasLatitude or hasLongitude tells it apart.
                     */
                    private void initFields() {
                        this.latitude_ = 0.0d;
                        this.longitude_ = 0.0d;
                    }

                    /**
                     * Valid only when both coordinates are present. Values are not range-checked,
                     * so any double passes.
                     */
                    public final boolean computeIsInitialized() {
                        byte isInitialized = this.memoizedIsInitialized;
                        if (isInitialized != -1) {
                            return isInitialized == 1;
                        } else if (!hasLatitude()) {
                            this.memoizedIsInitialized = 0;
                            return false;
                        } else if (!hasLongitude()) {
                            this.memoizedIsInitialized = 0;
                            return false;
                        } else {
                            this.memoizedIsInitialized = 1;
                            return true;
                        }
                    }

                    /**
                     * Writes each present coordinate as a double field, latitude first.
                     */
                    @Override
                    public void writeTo(CodedOutputStream output) throws IOException {
                        getSerializedSize();
                        if ((this.bitField0_ & 1) == 1) {
                            output.writeDouble(1, this.latitude_);
                        }
                        if ((this.bitField0_ & 2) == 2) {
                            output.writeDouble(2, this.longitude_);
                        }
                    }

                    /**
                     * The result depends only on which bits are set, never on the coordinate
                     * values.
                     */
                    @Override
                    public int getSerializedSize() {
                        int serializedSize = this.memoizedSerializedSize;
                        if (serializedSize != -1) {
                            return serializedSize;
                        }
                        int size = 0;
                        // each double takes its tag plus eight bytes
                        if ((this.bitField0_ & 1) == 1) {
                            double latitude = this.latitude_;
                            size = CodedOutputStream.g(8) + 8 + 0;
                        }
                        if ((this.bitField0_ & 2) == 2) {
                            double longitude = this.longitude_;
                            size += CodedOutputStream.g(16) + 8;
                        }
                        this.memoizedSerializedSize = size;
                        return size;
                    }

                    public static LocationInfoBuilder newBuilder() {
                        return new LocationInfoBuilder();
                    }

                    /**
                     * Seeds a builder from the argument's present coordinates.
                     * ContextBuilder.mergeLocation uses it.
                     */
                    public static LocationInfoBuilder newBuilderFrom(LocationInfo locationInfo) {
                        return newBuilder().mergeLocationInfo(locationInfo);
                    }

                    public LocationInfoBuilder toBuilder() {
                        return newBuilderFrom(this);
                    }

                    public static final class LocationInfoBuilder extends GeneratedMessageLite.Builder {
                        private int bitField0_;
                        private double latitude_;
                        private double longitude_;

                        private LocationInfoBuilder() {
                        }

                        @Override
                        public AbstractMessageLite.Builder a() {
                            return copy();
                        }

                        @Override
                        public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                            return mergeFromStream(input, extensionRegistry);
                        }

                        @Override
                        public GeneratedMessageLite.Builder b() {
                            return copy();
                        }

                        @Override
                        public MessageLite c() {
                            return buildPartial();
                        }

                        @Override
                        public Object clone() throws CloneNotSupportedException {
                            return copy();
                        }

                        /**
                         * Copies both coordinates and maps their present bits into a new
                         * LocationInfo.
                         */
                        public LocationInfo buildPartial() {
                            int toBitField = 1;
                            LocationInfo locationInfo = new LocationInfo('\0');
                            int fromBitField = this.bitField0_;
                            if ((fromBitField & 1) != 1) {
                                toBitField = 0;
                            }
                            locationInfo.latitude_ = this.latitude_;
                            if ((fromBitField & 2) == 2) {
                                toBitField |= 2;
                            }
                            locationInfo.longitude_ = this.longitude_;
                            locationInfo.bitField0_ = toBitField;
                            return locationInfo;
                        }

                        public LocationInfoBuilder copy() {
                            return new LocationInfoBuilder().mergeLocationInfo(buildPartial());
                        }

                        /**
                         * Fails unless both coordinates were set.
                         */
                        public LocationInfo build() {
                            LocationInfo result = buildPartial();
                            if (!result.computeIsInitialized()) {
                                throw new UninitializedMessageException();
                            }
                            return result;
                        }

                        /**
                         * Present coordinates overwrite the builder's; absent ones leave it
                         * unchanged. Example: a builder with latitude 1.5, merged with a location
                         * holding only longitude 2.5, ends with both.
                         */
                        public LocationInfoBuilder mergeLocationInfo(LocationInfo locationInfo) {
                            if (locationInfo != LocationInfo.getDefaultInstance()) {
                                if (locationInfo.hasLatitude()) {
                                    setLatitude(locationInfo.getLatitude());
                                }
                                if (locationInfo.hasLongitude()) {
                                    setLongitude(locationInfo.getLongitude());
                                }
                            }
                            return this;
                        }

                        public LocationInfoBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                            LocationInfo parsed = null;
                            try {
                                parsed = LocationInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                            } catch (InvalidProtocolBufferException e) {
                                // keep what was read before the failure
                                parsed = (LocationInfo) e.getUnfinishedMessage();
                                throw e;
                            } finally {
                                if (parsed != null) {
                                    mergeLocationInfo(parsed);
                                }
                            }
                            return this;
                        }

                        /**
                         * Marks latitude present for any double, including 0.0; setLongitude
                         * follows the same rule.
                         */
                        public LocationInfoBuilder setLatitude(double value) {
                            this.bitField0_ |= 1;
                            this.latitude_ = value;
                            return this;
                        }

                        public LocationInfoBuilder setLongitude(double value) {
                            this.bitField0_ |= 2;
                            this.longitude_ = value;
                            return this;
                        }
                    }
                }
            }

            public boolean hasTimestamp() {
                return (this.bitField0_ & 1) == 1;
            }

            /**
             * Returns 0 when the timestamp is absent; hasTimestamp tells the cases apart.
             */
            public long getTimestamp() {
                return this.timestamp_;
            }

            public boolean hasContext() {
                return (this.bitField0_ & 2) == 2;
            }

            public EventContext getContext() {
                return this.context_;
            }

            /**
             * Size of the details list, 0 when none were read or added.
             */
            public int getDetailsCount() {
                return this.details_.size();
            }

            /**
             * The index must be below getDetailsCount; otherwise the list throws
             * IndexOutOfBoundsException.
             */
            public EventDetail getDetails(int index) {
                return this.details_.get(index);
            }

            /**
             * context starts at EventContext's shared default and details at an empty list, so
             * neither getter returns null.
             */
            private void initFields() {
                this.timestamp_ = 0L;
                this.context_ = EventContext.getDefaultInstance();
                this.details_ = Collections.emptyList();
            }

            /**
             * Requires timestamp and context to be present, the context to be valid, and every
             * detail to be valid; an empty details list passes. Example: a valid context plus one
             * detail missing durationMillis fails at that detail and caches 0.
             */
            public final boolean computeIsInitialized() {
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized != -1) {
                    return isInitialized == 1;
                } else if (!hasTimestamp()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else if (!hasContext()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else if (!getContext().computeIsInitialized()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else {
                    for (int i = 0; i < getDetailsCount(); i++) {
                        if (!getDetails(i).computeIsInitialized()) {
                            this.memoizedIsInitialized = 0;
                            return false;
                        }
                    }
                    this.memoizedIsInitialized = 1;
                    return true;
                }
            }

            /**
             * Writes timestamp and context if present, then each detail as a separate field 3
             * entry, in list order.
             */
            @Override
            public void writeTo(CodedOutputStream output) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    output.a(1, this.timestamp_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    output.writeMessage(2, this.context_);
                }
                for (int i = 0; i < this.details_.size(); i++) {
                    output.writeMessage(3, this.details_.get(i));
                }
            }

            /**
             * Adds one framed size per detail on top of the present timestamp and context.
             */
            @Override
            public int getSerializedSize() {
                int serializedSize = this.memoizedSerializedSize;
                if (serializedSize != -1) {
                    return serializedSize;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size = 0 + CodedOutputStream.b(1, this.timestamp_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeMessageSize(2, this.context_);
                }
                for (int i = 0; i < this.details_.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(3, this.details_.get(i));
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static EventEntryBuilder newBuilder() {
                return new EventEntryBuilder();
            }

            /**
             * Builder for EventEntry. Bits 1 and 2 mark timestamp and context, and bit 4 means
             * details_ is a private ArrayList this builder may change.
             */
            public static final class EventEntryBuilder extends GeneratedMessageLite.Builder {
                private int bitField0_;
                private long timestamp_;
                private EventContext context_ = EventContext.getDefaultInstance();
                private List<EventDetail> details_ = Collections.emptyList();

                private EventEntryBuilder() {
                }

                @Override
                public AbstractMessageLite.Builder a() {
                    return copy();
                }

                @Override
                public AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    return mergeFromStream(input, extensionRegistry);
                }

                @Override
                public GeneratedMessageLite.Builder b() {
                    return copy();
                }

                @Override
                public MessageLite c() {
                    return buildPartial();
                }

                @Override
                public Object clone() throws CloneNotSupportedException {
                    return copy();
                }

                /**
                 * Freezes the details list and clears bit 4 before sharing it with the new entry,
                 * so a later addDetails copies the list instead of altering the built entry.
                 */
                public EventEntry buildPartial() {
                    int toBitField = 1;
                    EventEntry eventEntry = new EventEntry('\0');
                    int fromBitField = this.bitField0_;
                    if ((fromBitField & 1) != 1) {
                        toBitField = 0;
                    }
                    eventEntry.timestamp_ = this.timestamp_;
                    if ((fromBitField & 2) == 2) {
                        toBitField |= 2;
                    }
                    eventEntry.context_ = this.context_;
                    if ((this.bitField0_ & 4) == 4) {
                        this.details_ = Collections.unmodifiableList(this.details_);
                        this.bitField0_ &= ~4;
                    }
                    eventEntry.details_ = this.details_;
                    eventEntry.bitField0_ = toBitField;
                    return eventEntry;
                }

                /**
                 * The new builder borrows the frozen details list without ownership, so additions
                 * on either side copy it first.
                 */
                public EventEntryBuilder copy() {
                    return new EventEntryBuilder().mergeEntry(buildPartial());
                }

                /**
                 * Throws UninitializedMessageException when timestamp or context is missing, or
                 * when any nested message fails its check.
                 */
                public EventEntry build() {
                    EventEntry result = buildPartial();
                    if (!result.computeIsInitialized()) {
                        throw new UninitializedMessageException();
                    }
                    return result;
                }

                /**
                 * A present timestamp overwrites this builder's, the context is merged field by
                 * field, and details are appended after this builder's own. Example: one detail
                 * here plus two incoming gives three.
                 */
                public EventEntryBuilder mergeEntry(EventEntry eventEntry) {
                    if (eventEntry != EventEntry.getDefaultInstance()) {
                        if (eventEntry.hasTimestamp()) {
                            setTimestamp(eventEntry.getTimestamp());
                        }
                        if (eventEntry.hasContext()) {
                            mergeContext(eventEntry.getContext());
                        }
                        if (!eventEntry.details_.isEmpty()) {
                            // With no details of its own, the builder borrows the incoming list
                            // and clears bit 4, so the next change copies it.
                            if (this.details_.isEmpty()) {
                                this.details_ = eventEntry.details_;
                                this.bitField0_ &= ~4;
                            } else {
                                ensureDetailsIsMutable();
                                this.details_.addAll(eventEntry.details_);
                            }
                        }
                    }
                    return this;
                }

                /**
                 * Parses one EventEntry and merges it, keeping partial content when parsing fails.
                 */
                public EventEntryBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    EventEntry parsed = null;
                    try {
                        parsed = EventEntry.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        // keep what was read before the failure
                        parsed = (EventEntry) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsed != null) {
                            mergeEntry(parsed);
                        }
                    }
                    return this;
                }

                /**
                 * Any long, 0 included, marks the timestamp present.
                 */
                public EventEntryBuilder setTimestamp(long value) {
                    this.bitField0_ |= 1;
                    this.timestamp_ = value;
                    return this;
                }

                /**
                 * Replaces the context outright; null is rejected.
                 */
                public EventEntryBuilder setContext(EventContext eventContext) {
                    if (eventContext == null) {
                        throw new NullPointerException();
                    }
                    this.context_ = eventContext;
                    this.bitField0_ |= 2;
                    return this;
                }

                /**
                 * Takes the argument as is when no context is set or the context is still the
                 * default. Otherwise it combines the two through a ContextBuilder, with the
                 * argument's present fields winning.
                 */
                public EventEntryBuilder mergeContext(EventContext eventContext) {
                    if ((this.bitField0_ & 2) != 2 || this.context_ == EventContext.getDefaultInstance()) {
                        this.context_ = eventContext;
                    } else {
                        this.context_ = EventContext.newBuilderFrom(this.context_).mergeContext(eventContext).buildPartial();
                    }
                    this.bitField0_ |= 2;
                    return this;
                }

                /**
                 * Copy-on-write step. It replaces a shared or immutable list with a private
                 * ArrayList and marks it owned with bit 4. It does nothing if the list is already
                 * owned.
                 */
                private void ensureDetailsIsMutable() {
                    if ((this.bitField0_ & 4) != 4) {
                        this.details_ = new ArrayList<>(this.details_);
                        this.bitField0_ |= 4;
                    }
                }

                /**
                 * Null is rejected before the list is touched. Otherwise ownership is ensured and
                 * the detail is appended at the end.
                 */
                public EventEntryBuilder addDetails(EventDetail eventDetail) {
                    if (eventDetail == null) {
                        throw new NullPointerException();
                    }
                    ensureDetailsIsMutable();
                    this.details_.add(eventDetail);
                    return this;
                }
            }
        }
    }
}
