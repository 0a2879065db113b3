/*
 * Immutable record of a shared folder's id, name, access type, parent folder id and description.
 * The constructor validates only the parent id. equals and hashCode use all five fields, and
 * toJson and toString format them through a Dropbox Metadata object.
 */
package app.util;

import com.dropbox.core.v2.files.Metadata;

import java.util.Arrays;
import java.util.regex.Pattern;

public class SharedFolderInfo {
    public final String sharedFolderId;
    public final String name;
    public final String accessType;
    public final String parentSharedFolderId;
    public final String description;

    public String getSharedFolderId() {
        return this.sharedFolderId;
    }

    public SharedFolderInfo(String sharedFolderId, String name, String accessType, String parentSharedFolderId, String description) {
        this.sharedFolderId = sharedFolderId;
        this.name = name;
        this.accessType = accessType;
        // A null parent id is accepted, while a non-null one must match the pattern in full, since
        // Pattern.matches anchors at both ends. If Failures.fail returns, throw null still stops
        // construction with a NullPointerException.
        if (parentSharedFolderId != null && !Pattern.matches("", parentSharedFolderId)) {
            Failures.fail("String 'parentSharedFolderId' does not match pattern");
            throw null;
        }
        this.parentSharedFolderId = parentSharedFolderId;
        this.description = description;
    }

    public String toJson() {
        return new Metadata(sharedFolderId, name, accessType, parentSharedFolderId, description).toStringMultiline();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        SharedFolderInfo other = (SharedFolderInfo) obj;
        // Identical references, including two nulls, count as equal before equals is called on the
        // fields.
        return (this.sharedFolderId == other.sharedFolderId || this.sharedFolderId.equals(other.sharedFolderId))
                && (this.name == other.name || (this.name != null && this.name.equals(other.name)))
                && (this.accessType == other.accessType || (this.accessType != null && this.accessType.equals(other.accessType)))
                && (this.parentSharedFolderId == other.parentSharedFolderId || (this.parentSharedFolderId != null && this.parentSharedFolderId.equals(other.parentSharedFolderId)))
                && (this.description == other.description || (this.description != null && this.description.equals(other.description)));
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects share a hash.
        return Arrays.hashCode(new Object[]{this.sharedFolderId, this.name, this.accessType, this.parentSharedFolderId, this.description});
    }

    @Override
    public String toString() {
        return new Metadata(sharedFolderId, name, accessType, parentSharedFolderId, description).toString();
    }
}
