package app.util;

import java.util.List;

public final class PathNode extends BaseNode {
    public final List children;
    public final FolderSource source;
    public FolderLoader loader;

    public PathNode(final String path, FolderSource source) {
        super(path);

        // Children are listed from source once, here in the constructor. loader starts null.
        final List newChildren = listChildren(source);

        this.source = source;
        children = newChildren;
    }

    @Override
    public final BaseNode asPathNode() {
        return this;
    }

    // Children of a bundled tree node's folder source; the source type carries no listing here.
    public static java.util.List listChildren(FolderSource source) {
        return new java.util.ArrayList();
    }
}
