/*
 * Stand-in for library types that their names here don't identify (bases, markers and small
 * records that the copies bundled in app/util extend or hold); only the members they use.
 */
package app.util;

import java.io.IOException;

abstract class AbstractWithByteBuffer {
    AbstractWithByteBuffer(int flags) {
    }
}

interface Flags {
}

interface MapResolver {
}

final class RegistryEntry {
}


final class IoFailure {
}

final class Result {
}

final class ChannelParameters {
}

class ChannelException extends IOException {
}

interface BaseCodecInterface {
}

class AppException extends Exception {
    AppException(String message) {
        super(message);
    }
    AppException(String message, Throwable cause) {
        super(message, cause);
    }
}

interface CacheEntry {
}

final class Owner {
}

final class FileHandle {
}

final class ValuePair {
    Object first;
    Object second;
}

interface Handler {
}

final class HandlerConfig {
}

interface HandlerFactory {
    Handler create(HandlerConfig input);
}

final class StandardHandler implements Handler {
    StandardHandler(Object config) {
    }
}

final class LinkedHandler implements Handler {
    LinkedHandler(Object config) {
    }
}

final class PlainHandler implements Handler {
}

final class ObjectHandler implements Handler {
}

final class DefaultHandler implements Handler {
}

abstract class MapperFactoryBase {
    MapperFactoryBase(DataModule module, int size, java.util.EnumSet features) {
    }
    abstract Mapper createForTarget(TargetContext context);
    abstract Mapper createForSource(SourceContext context);
}

final class DataModule {
}

final class TargetContext {
}

final class SourceContext {
}

interface Mapper {
}

final class TargetMapper implements Mapper {
    TargetMapper(TargetContext context, int kind) {
    }
}

final class SourceMapper implements Mapper {
    SourceMapper(SourceContext context, int kind) {
    }
}

abstract class BaseNode {
    BaseNode(String path) {
    }
    abstract BaseNode asPathNode();
}

final class FolderSource {
}

final class FolderLoader {
}

abstract class ReflectiveAccessor {
    ReflectiveAccessor(Class<?> type) throws NoSuchMethodException {
    }
}

interface Cancellable {
    void cancel();
}

final class HandlerScheduler {
    android.os.Handler mainHandler;
}

abstract class ItemBase {
    abstract Monitor getMonitor();
    abstract Integer getIndex();
    abstract TaskBase getParentTask();
}

class TaskBase {
}

final class TaskNode extends TaskBase {
}

final class SourceRecord {
}

final class Monitor {
}

abstract class RecordBase {
}

final class EncryptedBlock {
}

final class SignedBlock {
}

interface ProviderBase {
}

final class SourceInfo {
}

final class Value {
}

interface TextElement {
}

interface IntValue extends FileInfo {
}


final class AttributeValue {
    AttributeValue(java.io.Reader in) {
    }
    String toCanonicalString() {
        return "";
    }
}

final class AvaComparator implements java.util.Comparator<AttributeValue> {
    static final AvaComparator INSTANCE = new AvaComparator();
    public int compare(AttributeValue a, AttributeValue b) {
        return a.toCanonicalString().compareTo(b.toCanonicalString());
    }
}
final class Event {
}
