/*
 * Holds one wire message made of a byte array, two byte settings, a repeated list of DataItem
 * entries and an EventKappa header, and converts it to and from tagged fields. readField handles
 * one field per call and appends each tag-3 item, while writeTo emits the fields in tag order 1 to
 * 5.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.cache.wire.DataItem;
import app.cache.wire.EventKappa;

import java.util.ArrayList;
import java.util.List;

public class DataBlock extends AbstractMessage {

   public byte[] data;
   public byte flag = 0;
   /**
    * Stays null until an item is added or set, so an empty message allocates no list.
    */
   private List<DataItem> items;
   public byte mode = 0;
   public EventKappa header;

   
   public DataBlock() {
   }
   public DataBlock(ValueReader reader, boolean packed) {
      accept(reader, packed);
   }

   /**
    * @return list of items
    */
   public List<DataItem> getItems() {
      // Creates the list on first access, so callers can add to it without a null check.
      if(items == null)
         items = new ArrayList<DataItem>(1);
      
      return items;
   }
   
   public boolean hasItems() {
      // Checks without calling getItems, so asking never allocates the list.
      return items != null && !items.isEmpty();
   }

   @Override
   protected void readField(ValueReader reader, int tag) {
      switch(tag) {
         case 1:
            data = reader.readBytes();
            break;
         case 2:
            flag = reader.readByte();
            break;
         case 3:
            DataItem item = readNested(reader, DataItem.class);
            // A null nested result is dropped rather than stored as an empty entry; each tag-3
            // occurrence adds one item in the order read.
            if(item != null)
               getItems().add(item);
            break;
         case 4:
            mode = reader.readByte();
            break;
         case 5:
            header = readNested(reader, EventKappa.class);
            break;
         default:
            // Unknown tags are skipped so that fields added later by other writers do not stop the
            // rest of the message from being read.
            reader.skip();
            break;
      }
   }

   @Override
   public void writeTo(ValueWriter writer) {
      writeBytes(writer, 1, data);
      // Passes 0 as the comparison value, so a flag still at its default of 0 can be left out.
      writeByteIfDiff(writer, 2, flag, 0);
      // Writes one tag-3 field per item in list order, the same order readField rebuilt them in.
      if(items != null)
         for(DataItem item : items)
            writeMessage(writer, 3, item);
      writeByteIfDiff(writer, 4, mode, 0);
      writeMessage(writer, 5, header);
   }

   /**
    * @param items the items to set
    */
   public void setItems(List<DataItem> items) {
      this.items = items;
   }
}
