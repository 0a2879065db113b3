/*
 * Mapper factory that forwards its constructor arguments to MapperFactoryBase and creates
 * TargetMapper and SourceMapper instances, each with the argument 9.
 */
package app.util;

import java.util.EnumSet;

public final class MapperFactory extends MapperFactoryBase {

  public MapperFactory(DataModule dataModule,
                      int dataSize,
                      EnumSet features) {
    super(dataModule, dataSize, features);
  }
  
  @Override
  public final Mapper createForTarget(TargetContext parserFactory) {
    return new TargetMapper(parserFactory, 9);
  }

  @Override
  public final Mapper createForSource(SourceContext ctxt) {
    return new SourceMapper(ctxt, 9);
  }
}
