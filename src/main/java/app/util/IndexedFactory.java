/*
 * Creates a new Handler on each call, chosen by the fixed kind code: 0 StandardHandler, 1
 * LinkedHandler, 2 PlainHandler, 3 ObjectHandler, anything else DefaultHandler. The HandlerConfig
 * input is ignored.
 */
package app.util;

public final class IndexedFactory implements HandlerFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Handler create(HandlerConfig input) {
        switch (kind) {
            case 0:
                return new StandardHandler(null);
            case 1:
                return new LinkedHandler(null);
            case 2:
                return new PlainHandler();
            case 3:
                return new ObjectHandler();
            default:
                return new DefaultHandler();
        }
    }
}
