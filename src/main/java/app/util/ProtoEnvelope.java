/*
 * Holds a message type with a single default instance that is registered when the class loads. The
 * static setters each store a field and set that field's presence bit in bitField0_. A repeated
 * list of key names is replaced with a sliced list before adding whenever it is not mutable.
 * dynamicMethod answers numbered requests for the default instance, new instances, builders and
 * raw message info.
 */
package app.util;

public final class ProtoEnvelope extends MessageBase {
   private int bitField0_;
   private StatusProto status;
   private RecordProto keyType;
   private LabelSummaryProto keyMaterialType;
   private DeviceInfo parameters;
   private String typeUrl = "";
   private PageList keyNames = ProtoArrayList.EMPTY;
   /**
    * Declared before the static block, so it already exists when registerDefaultInstance runs.
    */
   private static final ProtoEnvelope DEFAULT_INSTANCE = new ProtoEnvelope();

   public static WrappedAdapter newBuilder() {
      return (WrappedAdapter)DEFAULT_INSTANCE.createBuilder();
   }

   public static void addKeyName(ProtoEnvelope instance, String value) {
      if (value == null) {
         // throw null raises a NullPointerException, so null names are rejected.
         throw null;
      } else {
         PageList tmp = instance.keyNames;
         if (!((AbstractProtoList)tmp).isMutable) {
            int size = tmp.size();
            // The slice gets capacity twice the current size, e.g. 3 names give slice(6); it is
            // stored before adding.
            tmp = tmp.slice(size + size);
            instance.keyNames = tmp;
         }

         instance.keyNames.add(value);
      }
   }

   public static void setTypeUrl(ProtoEnvelope instance, String value) {
      // Presence bits: keyType 1, typeUrl 2, status 4, parameters 8, keyMaterialType 16.
      instance.bitField0_ |= 2;
      instance.typeUrl = value;
   }

   public static void setKeyMaterialType(ProtoEnvelope instance, LabelSummaryProto value) {
      instance.keyMaterialType = value;
      instance.bitField0_ |= 16;
   }

   public static void setParameters(ProtoEnvelope instance, DeviceInfo value) {
      instance.parameters = value;
      instance.bitField0_ |= 8;
   }

   public static void setKeyType(ProtoEnvelope instance, RecordProto value) {
      instance.keyType = value;
      instance.bitField0_ |= 1;
   }

   public static void setStatus(ProtoEnvelope instance, StatusProto value) {
      instance.status = value;
      instance.bitField0_ |= 4;
   }

   @Override
   public final Object dynamicMethod(int method) {
      // Codes start at 1: 1 returns byte 1, 3 raw info with a seven-element array, 4 a new
      // instance, 5 a builder, 6 the default instance. Code 2 and any other code throw
      // NullPointerException.
      switch(method - 1) {
         case 0:
            return (byte)1;
         case 1:
            throw null;
         case 2:
            Object[] objects = new Object[]{"", "", "", "", "", "", ""};
            String info = "";
            return new RawMessage(DEFAULT_INSTANCE, info, objects);
         case 3:
            return new ProtoEnvelope();
         case 4:
            return new WrappedAdapter(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            throw null;
      }
   }

   static {
      MessageBase.registerDefaultInstance(ProtoEnvelope.class, DEFAULT_INSTANCE);
   }
}
