package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState.Environment;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves environments (a key plus API and EMV URLs) from custom entries saved in a cache file,
 * falling back to predefined string resources.
 */
public class EnvironmentUtil {

    /**
     * Returns an Environment from the saved custom and predefined environments for the specified <code>environmentKey</code>
     * @param environmentKey
     * @return
     */
    public static Environment getEnvironment(String environmentKey) {
        Map<String, Environment> environments = getCustomEnvironments();
        // Having environments saved means that there is an override here.
        if (environments != null) {
            // If we are here, it means one of 2 things:
            // - You are trying to get a custom Environment
            // - You are trying to get a predefined Environment, but it was previously overridden by a custom predefined Environment
            if (environments.containsKey(environmentKey)) {
                return environments.get(environmentKey);
            }
        }
        // If we are here, it means you are trying to get a predefined Environment, and there were no custom environment overrides.
        String apiUrl = getAPIUrlForEnvironment(environmentKey, "api");
        String emvUrl = getAPIUrlForEnvironment(environmentKey, "emv");
        return new Environment(environmentKey, apiUrl, emvUrl);
    }

    /**
     * Stores the passed <code>environmentKey</code> under the "environment_name" preference key.
     * Then uses {@link EnvironmentUtil#getEnvironment(String)} to generate an Environment and pass it to {@link ReaderModuleCoreState}
     * @param environmentKey
     */
    public static void setSelectedEnvironment(String environmentKey) {
        String.format("Using environment: %s", environmentKey);
        ReaderPreferencesManager preferencesManager = ReaderModuleCoreState.Instance().get(ReaderPreferencesManager.class);

        // The key is stored before it is resolved, so it stays saved even if getEnvironment throws
        // for an unknown key.
        preferencesManager.setKV("environment_name", environmentKey);
        Environment environment = getEnvironment(environmentKey);
        ReaderModuleCoreState.Instance().setEnvironment(environment);
    }


    /**
     * getIdentifier returns 0 when no resource matches, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public static String getAPIUrlForEnvironment(String environment, String urlTag) {
        return ReaderModuleCoreState.Instance()
                .getContext()
                .getString(getURLResIdForEnvironment(environment, urlTag));
    }


    /**
     * Mount the key to look for the API's URL for a given environment
     * @param environment The key of the predefined environment
     * @param urlTag Whether it is the api or emv
     * @return The resource ID for that key
     */
    private static int getURLResIdForEnvironment(String environment, String urlTag) {
        // A fully qualified "<package>:string/<name>" lets getIdentifier run with null type and
        // package arguments. Lookup uses the host app's package name.
        String formattedResourceValue = String.format("%s:%s/sumup_url_%s_%s", getPackageName(), "string", environment, urlTag);
        return ReaderModuleCoreState.Instance().getContext().getResources().getIdentifier(formattedResourceValue, null, null);
    }


    private static String getPackageName() {
        return ReaderModuleCoreState.Instance().getContext().getPackageName();
    }

    /**
     * Adds or replaces a custom environment with the given name and URLs and saves all custom environments.
     * @param environmentName
     * @param apiUrl
     * @param emvUrl
     */
    public static void addCustomEnvironment(String environmentName, String apiUrl, String emvUrl) {
        // An existing entry with the same name is overwritten.
        Environment customEnvironment = new Environment(environmentName, apiUrl, emvUrl);
        Map<String, Environment> environments = getCustomEnvironments();
        if(environments == null){
            environments = new HashMap<>();
        }
        environments.put(environmentName, customEnvironment);
        saveCustomEnvironments(environments);
    }

    /**
     * Renames or replaces a custom environment. If the previous name is absent, this simply adds a
     * new entry.
     */
    public static void editSelectedEnvironment(String previousCustomEnvironmentName, String newCustomEnvironmentName, String newApiUrl, String newEmvUrl) {
        Environment customEnvironment = new Environment(newCustomEnvironmentName, newApiUrl, newEmvUrl);

        // Default value is an empty map
        Map<String, Environment> environments = getCustomEnvironments();
        if(environments == null) {
            environments = new HashMap<>();
        }

        // Remove the old environment
        environments.remove(previousCustomEnvironmentName);
        // Add the new updated environment. Could be a brand new one, in which case we would be creating a new environment
        environments.put(newCustomEnvironmentName, customEnvironment);
        saveCustomEnvironments(environments);
    }

    /**
     * Serializes the given custom environments into the cache file, replacing its previous content.
     * @param environments All custom environments to keep
     */
    private static void saveCustomEnvironments(Map<String, Environment> environments) {
        // The cache directory can be cleared by the system, so custom environments may disappear
        // between runs.
        File file = new File(ReaderModuleCoreState.Instance().getContext().getCacheDir(), "reader_custom_environments");
        FileOutputStream fs = null;
        ObjectOutputStream os = null;
        try {
            fs = new FileOutputStream(file.getPath());
            os = new ObjectOutputStream(fs);
            // The whole map is rewritten on each save. A failure is only logged, so callers cannot
            // tell the save did not happen.
            os.writeObject(environments);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public static void deleteCustomEnvironment(String customEnvironmentKey) {
        Map<String, Environment> environments = getCustomEnvironments();
        // With nothing saved there is nothing to delete, and no file is created.
        if (environments == null) {
            return;
        }
        Environment selectedEnvironment = environments.get(customEnvironmentKey);
        // The file is rewritten only when the key existed.
        if(selectedEnvironment != null) {
            // Remove the environment that must be deleted
            environments.remove(customEnvironmentKey);
            saveCustomEnvironments(environments);
        }
    }


    /**
     * Reads the saved custom environments from the cache file.
     * @return The map of custom environments, or null if none are saved or reading fails
     */
    public static Map<String, Environment> getCustomEnvironments() {
        Map<String, Environment> environments = null;
        File file = new File(ReaderModuleCoreState.Instance().getContext().getCacheDir(), "reader_custom_environments");
        // A missing file yields null rather than an empty map, so every caller null-checks.
        if (!file.exists()) {
            return environments;
        } else {
            FileInputStream fs = null;
            ObjectInputStream os = null;
            try {
                fs = new FileInputStream(file.getPath());
                os = new ObjectInputStream(fs);
                // A read or cast failure is logged and leaves the result null, so a corrupt file
                // behaves like no file.
                environments = (Map<String, Environment>) os.readObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return environments;
        }
    }
}
