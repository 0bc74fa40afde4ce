/*
 * Holds at most one of twelve event message types, keyed by the field tag it travels under, and
 * reads or writes that single choice. The constructors and setValue overloads set kind and value
 * together. readField replaces both on each tag it sees, so when a stream carries several members
 * the last one read wins. writeTo emits the held value under the tag that kind names. The typed
 * getters cast without looking at kind, so callers should check getKind first.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;
import app.cache.wire.EventEta;
import app.cache.wire.EventIota;
import app.cache.wire.EventKappa;
import app.message.EventLambda;
import app.cache.wire.EventTheta;
import app.cache.wire.EventZeta;
import app.net.message.EventMu;

public final class OneOfEvent extends AbstractMessage {

   // field tag of the held value; 0 when cleared, -1 after an unknown tag was read
   private int kind;
   /**
    * The held member, whose runtime type matches kind; null when cleared or after an unknown tag.
    */
   private Object value;

   
   /**
    * Each constant equals its wire tag number, so kind doubles as the tag written out.
    */
   public static final int TAG_2 = 2;
   public static final int TAG_3 = 3;
   public static final int TAG_4 = 4;
   public static final int TAG_5 = 5;
   public static final int TAG_6 = 6;
   public static final int TAG_7 = 7;
   public static final int TAG_8 = 8;
   public static final int TAG_9 = 9;
   public static final int TAG_10 = 10;
   public static final int TAG_11 = 11;
   public static final int TAG_12 = 12;
   public static final int TAG_13 = 13;

   
   public OneOfEvent() {
   }
   /**
    * A null argument leaves kind at 0 and value null, so writeTo then writes nothing.
    */
   public OneOfEvent(EventAlpha value) {
      if(value != null) {
         this.kind = TAG_10;
         this.value = value;
      }
   }
   public OneOfEvent(EventBeta value) {
      if(value != null) {
         this.kind = TAG_2;
         this.value = value;
      }
   }
   public OneOfEvent(EventGamma value) {
      if(value != null) {
         this.kind = TAG_3;
         this.value = value;
      }
   }
   public OneOfEvent(EventDelta value) {
      if(value != null) {
         this.kind = TAG_11;
         this.value = value;
      }
   }
   public OneOfEvent(EventEpsilon value) {
      if(value != null) {
         this.kind = TAG_12;
         this.value = value;
      }
   }
   public OneOfEvent(EventZeta value) {
      if(value != null) {
         this.kind = TAG_7;
         this.value = value;
      }
   }
   public OneOfEvent(EventEta value) {
      if(value != null) {
         this.kind = TAG_4;
         this.value = value;
      }
   }
   public OneOfEvent(EventTheta value) {
      if(value != null) {
         this.kind = TAG_5;
         this.value = value;
      }
   }
   public OneOfEvent(EventIota value) {
      if(value != null) {
         this.kind = TAG_8;
         this.value = value;
      }
   }
   public OneOfEvent(EventKappa value) {
      if(value != null) {
         this.kind = TAG_6;
         this.value = value;
      }
   }
   public OneOfEvent(EventLambda value) {
      if(value != null) {
         this.kind = TAG_9;
         this.value = value;
      }
   }
   public OneOfEvent(EventMu value) {
      if(value != null) {
         this.kind = TAG_13;
         this.value = value;
      }
   }

   public OneOfEvent(ValueReader reader, boolean packed) {
      accept(reader, packed);
   }

   /**
    * Resets to the empty state, in which writeTo writes no field.
    */
   public void clear() {
      kind = 0;
      value = null;
   }

   /**
    * Casts without checking kind; if another member type is held, this throws ClassCastException.
    */
   public EventAlpha getEventAlpha() {
      return (EventAlpha)value;
   }

   /**
    * Casts to EventMu, the type stored under TAG_13.
    */
   public EventMu getEventZeta() {
      return (EventMu)value;
   }

   public EventBeta getEventBeta() {
      return (EventBeta)value;
   }

   public EventGamma getEventGamma() {
      return (EventGamma)value;
   }

   public EventDelta getEventDelta() {
      return (EventDelta)value;
   }

   public EventEpsilon getEventEpsilon() {
      return (EventEpsilon)value;
   }

   public EventLambda getEventLambda() {
      return (EventLambda)value;
   }

   public int getKind() {
      return kind;
   }

   /**
    * Casts to EventZeta, the type stored under TAG_7.
    */
   public EventZeta getEventThetaHolder() {
      return (EventZeta)value;
   }

   public EventEta getEventEta() {
      return (EventEta)value;
   }

   public EventTheta getEventTheta() {
      return (EventTheta)value;
   }

   public EventIota getEventIota() {
      return (EventIota)value;
   }

   public EventKappa getEventKappa() {
      return (EventKappa)value;
   }

   /**
    * Returns the member untyped, for callers that switch on getKind themselves.
    */
   public Object getValue() {
      return value;
   }

   /**
    * Unlike the constructors, the setters assign kind even when the argument is null.
    */
   public void setValue(EventAlpha value) {
      this.kind = TAG_10;
      this.value = value;
   }

   public void setValue(EventBeta value) {
      this.kind = TAG_2;
      this.value = value;
   }

   public void setValue(EventGamma value) {
      this.kind = TAG_3;
      this.value = value;
   }

   public void setValue(EventDelta value) {
      this.kind = TAG_11;
      this.value = value;
   }

   public void setValue(EventEpsilon value) {
      this.kind = TAG_12;
      this.value = value;
   }

   public void setValue(EventZeta value) {
      this.kind = TAG_7;
      this.value = value;
   }

   public void setValue(EventEta value) {
      this.kind = TAG_4;
      this.value = value;
   }

   public void setValue(EventTheta value) {
      this.kind = TAG_5;
      this.value = value;
   }

   public void setValue(EventIota value) {
      this.kind = TAG_8;
      this.value = value;
   }

   public void setValue(EventKappa value) {
      this.kind = TAG_6;
      this.value = value;
   }

   public void setValue(EventLambda value) {
      this.kind = TAG_9;
      this.value = value;
   }

   public void setValue(EventMu value) {
      this.kind = TAG_13;
      this.value = value;
   }

   @Override
   protected void readField(ValueReader reader, int tag) {
      // Kind is assigned before the switch so every known case keeps its tag; only the default
      // branch overrides it.
      kind = tag;
      Class type;
      switch(tag) {
         case 2:
            type = EventBeta.class;
            break;
         case 3:
            type = EventGamma.class;
            break;
         case 4:
            type = EventEta.class;
            break;
         case 5:
            type = EventTheta.class;
            break;
         case 6:
            type = EventKappa.class;
            break;
         case 7:
            type = EventZeta.class;
            break;
         case 8:
            type = EventIota.class;
            break;
         case 9:
            type = EventLambda.class;
            break;
         case 10:
            type = EventAlpha.class;
            break;
         case 11:
            type = EventDelta.class;
            break;
         case 12:
            type = EventEpsilon.class;
            break;
         case 13:
            type = EventMu.class;
            break;
         default:
            // Marks an unknown tag with -1 and drops any earlier member, so a later writeTo emits
            // nothing instead of stale data; the raw value is skipped to keep the reader aligned.
            kind = -1;
            value = null;
            reader.skip();
            return;
      }
      // The class chosen above decides which message type readNested builds; for example, tag 9
      // yields an EventLambda with kind 9.
      value = readNested(reader, type);
   }

   @Override
   public void writeTo(ValueWriter writer) {
      int tag;
      // Maps kind back to its wire tag; for example, after setValue(EventAlpha) kind is 10, so the
      // value is written under tag 10.
      switch(kind) {
         case TAG_10:
            tag = 10;
            break;
         case TAG_2:
            tag = 2;
            break;
         case TAG_3:
            tag = 3;
            break;
         case TAG_11:
            tag = 11;
            break;
         case TAG_12:
            tag = 12;
            break;
         case TAG_7:
            tag = 7;
            break;
         case TAG_4:
            tag = 4;
            break;
         case TAG_5:
            tag = 5;
            break;
         case TAG_8:
            tag = 8;
            break;
         case TAG_6:
            tag = 6;
            break;
         case TAG_9:
            tag = 9;
            break;
         case TAG_13:
            tag = 13;
            break;
         default:
            // Kind 0 (cleared or built from null) and -1 (unknown tag read) both end here, so no
            // field is written.
            return;
      }
      // The cast to Writable relies on each stored member type being writable as a nested message.
      writeMessage(writer, tag, (Writable)value);
   }
}
