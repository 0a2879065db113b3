/*
 * Packet with command id 21. write sends the share name, the integers 200 and 65535, then the info
 * block and the security block with its flags. read takes back an optional info block, optional
 * security flags and then a status word. getShareInfos turns the info list filled by read into
 * entries that carry only a name.
 */
package app.util;

public final class ShareInfoPacket extends PacketBase {

  public final String shareName;
  public final InfoBlock info;
  public final SecurityBlock security;
  public int status;

  public ShareInfoPacket(String shareName) {
    InfoBlock infoBlock = new InfoBlock(1);
    SecurityBlock securityBlock = new SecurityBlock();
    securityBlock.flags = 0;
    this.shareName = shareName;
    this.info = infoBlock;
    this.security = securityBlock;
    this.info.maxLength = 200;
    this.info.entries = new InfoList();
    this.commandType = 0;
    this.version = 3;
  }

  @Override
  public final void read(PacketBuffer buffer) throws PacketException {
    // A nonzero integer marks each optional block as present. Zero skips the block and leaves its
    // earlier contents in place.
    if (buffer.readInt() != 0) {
      this.info.read(buffer);
    }
    if (buffer.readInt() != 0) {
      this.security.flags = buffer.readInt();
    }
    this.status = buffer.readInt();
  }

  @Override
  public final void write(PacketBuffer buffer) {
    buffer.writeString(this.shareName);
    buffer.writeInt(200);
    buffer.writeInt(65535);
    buffer.writeBlock(this.info);
    this.info.write(buffer);
    buffer.writeBlock(this.security);
    buffer.writeInt(this.security.flags);
  }

  @Override
  public final int getCommandId() {
    return 21;
  }

  public final ShareInfo[] getShareInfos() {
    InfoList infoList = (InfoList) this.info.entries;
    // The array has one entry per counted element, and each entry has type 0 and a null comment.
    ShareInfoEntry[] results = new ShareInfoEntry[infoList.count];
    for (int i = 0; i < infoList.count; i++) {
      String name = infoList.elements[i].name;
      ShareInfoEntry shareInfoEntry = new ShareInfoEntry();
      shareInfoEntry.name = name;
      shareInfoEntry.type = 0;
      shareInfoEntry.comment = null;
      results[i] = shareInfoEntry;
    }
    return results;
  }
}
