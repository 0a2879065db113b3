/*
 * HttpClient request base that also holds an optional message entity and reports whether the
 * request expects a 100-continue.
 */
package app.util;

public abstract class EntityEnclosingRequestBase 
    extends org.apache.http.client.methods.HttpRequestBase
    implements EntityEnclosingRequest {

    private MessageEntity entity;

    /** {@inheritDoc} */
    @Override
    public Object clone() throws CloneNotSupportedException {
        EntityEnclosingRequestBase clone = (EntityEnclosingRequestBase) super.clone();
        // The shallow super.clone copy would share the entity, so a non-null entity is replaced by
        // CloneUtils.cloneObject of it.
        if (this.entity != null) {
            clone.entity = (MessageEntity) org.apache.http.client.utils.CloneUtils.cloneObject(this.entity);
        }
        return clone;
    }

    /** {@inheritDoc} */
    @Override
    public boolean expectContinue() {
        org.apache.http.Header expect = getFirstHeader("Expect");
        // Only the first Expect header is checked, ignoring case.
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    /** {@inheritDoc} */
    @Override
    public MessageEntity getEntity() {
        return entity;
    }

    /** {@inheritDoc} */
    @Override
    public void setEntity(final MessageEntity entity) {
        this.entity = entity;
    }
    
}
