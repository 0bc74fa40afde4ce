/*
 * Holds at most one of fourteen request, reply and data message types, keyed by the field tag it
 * travels under, and reads or writes that single choice. The constructors and setValue overloads
 * set kind and value together. readField replaces both for each tag it meets, so the last member
 * in a stream wins. writeTo emits the held value under the tag that kind names. The typed getters
 * cast without checking kind, and several return a type other than the one in their name, so
 * callers should check getKind and use the type each getter returns.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.proto.wire.Writable;
import app.net.message.EventData;

public final class OneOfPayload extends AbstractMessage {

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
   public static final int TAG_14 = 14;
   public static final int TAG_15 = 15;

   
   public OneOfPayload() {
   }
   /**
    * A null argument leaves kind at 0, so writeTo then writes nothing.
    */
   public OneOfPayload(RequestAlpha value) {
      if(value != null) {
         this.kind = TAG_12;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyTheta value) {
      if(value != null) {
         this.kind = TAG_2;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyDelta value) {
      if(value != null) {
         this.kind = TAG_8;
         this.value = value;
      }
   }
   public OneOfPayload(DataBlock value) {
      if(value != null) {
         this.kind = TAG_11;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyKappa value) {
      if(value != null) {
         this.kind = TAG_3;
         this.value = value;
      }
   }
   public OneOfPayload(RequestBeta value) {
      if(value != null) {
         this.kind = TAG_14;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyEpsilon value) {
      if(value != null) {
         this.kind = TAG_9;
         this.value = value;
      }
   }
   public OneOfPayload(EventData value) {
      if(value != null) {
         this.kind = TAG_15;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyAlpha value) {
      if(value != null) {
         this.kind = TAG_6;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyBeta value) {
      if(value != null) {
         this.kind = TAG_4;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyZeta value) {
      if(value != null) {
         this.kind = TAG_7;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyIota value) {
      if(value != null) {
         this.kind = TAG_13;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyEta value) {
      if(value != null) {
         this.kind = TAG_5;
         this.value = value;
      }
   }
   public OneOfPayload(ReplyGamma value) {
      if(value != null) {
         this.kind = TAG_10;
         this.value = value;
      }
   }

   public OneOfPayload(ValueReader reader, boolean packed) {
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
   public RequestAlpha getRequestAlpha() {
      return (RequestAlpha)value;
   }

   public RequestBeta getRequestBeta() {
      return (RequestBeta)value;
   }

   public ReplyAlpha getReplyAlpha() {
      return (ReplyAlpha)value;
   }

   public ReplyBeta getReplyBeta() {
      return (ReplyBeta)value;
   }

   public ReplyGamma getReplyGamma() {
      return (ReplyGamma)value;
   }

   /**
    * Casts to EventData, the type stored under TAG_15.
    */
   public EventData getReplyMu() {
      return (EventData)value;
   }

   /**
    * Casts to ReplyZeta, the type stored under TAG_7.
    */
   public ReplyZeta getReplyKappa() {
      return (ReplyZeta)value;
   }

   /**
    * Casts to ReplyEta, the type stored under TAG_5.
    */
   public ReplyEta getReplyLambda() {
      return (ReplyEta)value;
   }

   /**
    * Casts to ReplyTheta, the type stored under TAG_2.
    */
   public ReplyTheta getReplyEta() {
      return (ReplyTheta)value;
   }

   public ReplyDelta getReplyDelta() {
      return (ReplyDelta)value;
   }

   public ReplyEpsilon getReplyEpsilon() {
      return (ReplyEpsilon)value;
   }

   public ReplyIota getReplyIota() {
      return (ReplyIota)value;
   }

   /**
    * Casts to ReplyKappa, the type stored under TAG_3.
    */
   public ReplyKappa getReplyTheta() {
      return (ReplyKappa)value;
   }

   public int getKind() {
      return kind;
   }

   /**
    * Casts to DataBlock, the type stored under TAG_11.
    */
   public DataBlock getReplyZeta() {
      return (DataBlock)value;
   }

   public Object getValue() {
      return value;
   }

   /**
    * Unlike the constructors, the setters assign kind even when the argument is null.
    */
   public void setValue(RequestAlpha value) {
      this.kind = TAG_12;
      this.value = value;
   }

   public void setValue(RequestBeta value) {
      this.kind = TAG_14;
      this.value = value;
   }

   public void setValue(ReplyAlpha value) {
      this.kind = TAG_6;
      this.value = value;
   }

   public void setValue(ReplyBeta value) {
      this.kind = TAG_4;
      this.value = value;
   }

   public void setValue(ReplyGamma value) {
      this.kind = TAG_10;
      this.value = value;
   }

   public void setValue(ReplyDelta value) {
      this.kind = TAG_8;
      this.value = value;
   }

   public void setValue(ReplyEpsilon value) {
      this.kind = TAG_9;
      this.value = value;
   }

   public void setValue(ReplyZeta value) {
      this.kind = TAG_7;
      this.value = value;
   }

   public void setValue(ReplyEta value) {
      this.kind = TAG_5;
      this.value = value;
   }

   public void setValue(ReplyTheta value) {
      this.kind = TAG_2;
      this.value = value;
   }

   public void setValue(ReplyIota value) {
      this.kind = TAG_13;
      this.value = value;
   }

   public void setValue(ReplyKappa value) {
      this.kind = TAG_3;
      this.value = value;
   }

   public void setValue(DataBlock value) {
      this.kind = TAG_11;
      this.value = value;
   }

   public void setValue(EventData value) {
      this.kind = TAG_15;
      this.value = value;
   }

   @Override
   protected void readField(ValueReader reader, int tag) {
      // Kind takes the tag before the switch; only the default branch replaces it with -1.
      kind = tag;
      Class type;
      switch(tag) {
         case 2:
            type = ReplyTheta.class;
            break;
         case 3:
            type = ReplyKappa.class;
            break;
         case 4:
            type = ReplyBeta.class;
            break;
         case 5:
            type = ReplyEta.class;
            break;
         case 6:
            type = ReplyAlpha.class;
            break;
         case 7:
            type = ReplyZeta.class;
            break;
         case 8:
            type = ReplyDelta.class;
            break;
         case 9:
            type = ReplyEpsilon.class;
            break;
         case 10:
            type = ReplyGamma.class;
            break;
         case 11:
            type = DataBlock.class;
            break;
         case 12:
            type = RequestAlpha.class;
            break;
         case 13:
            type = ReplyIota.class;
            break;
         case 14:
            type = RequestBeta.class;
            break;
         case 15:
            type = EventData.class;
            break;
         default:
            // An unknown tag clears any earlier member and is skipped in the reader, so a later
            // writeTo writes nothing instead of stale data.
            kind = -1;
            value = null;
            reader.skip();
            return;
      }
      // The chosen class decides what readNested builds; for example, tag 11 yields a DataBlock,
      // read through its own readField, with kind 11.
      value = readNested(reader, type);
   }

   @Override
   public void writeTo(ValueWriter writer) {
      int tag;
      // Maps kind back to its wire tag; for example, after setValue(RequestBeta) kind is 14, so
      // the value is written under tag 14.
      switch(kind) {
         case TAG_12:
            tag = 12;
            break;
         case TAG_14:
            tag = 14;
            break;
         case TAG_6:
            tag = 6;
            break;
         case TAG_4:
            tag = 4;
            break;
         case TAG_10:
            tag = 10;
            break;
         case TAG_15:
            tag = 15;
            break;
         case TAG_7:
            tag = 7;
            break;
         case TAG_5:
            tag = 5;
            break;
         case TAG_2:
            tag = 2;
            break;
         case TAG_8:
            tag = 8;
            break;
         case TAG_9:
            tag = 9;
            break;
         case TAG_13:
            tag = 13;
            break;
         case TAG_3:
            tag = 3;
            break;
         case TAG_11:
            tag = 11;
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
