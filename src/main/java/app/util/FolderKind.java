/*
 * Two-way classification separating shared folders from every other folder.
 */
package app.util;

public enum FolderKind {
    IS_SHARED_FOLDER,
    OTHER;
}
