package app.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class CifsContext extends ContextBase {

    public static CifsContext instance;
    public static final Logger LOG = LoggerFactory.getLogger(CifsContext.class);

    /**
     * Initializes the singleton context from the file named by the jcifs.properties
     * system property and from the system properties.
     *
     * @throws ConfigurationException if the context is already initialized
     */
    public static final synchronized void initialize() throws ConfigurationException {
        if(instance != null) {
            throw new ConfigurationException("Singleton context is already initialized");
        }

        Properties properties = new Properties();
        try {
            String customproperties = System.getProperty("jcifs.properties");
            if(customproperties!=null && customproperties.length()>1) {
                try (FileInputStream fis = new FileInputStream(customproperties)) {
                    properties.load(fis);
                }
            }
        }
        catch(IOException ex){
            LOG.error("Failed to load config", (Throwable) ex);
        }
        properties.putAll(System.getProperties());
        instance = new CifsContext(new SmbConfig(properties));
    }

    public CifsContext(SmbConfig properties) {
        super(properties);
    }
}
