package io.mpos.shared.helper;

import io.mpos.core.common.obfuscated.MapDecoder;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AssetsLoader;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.sydatra.services.response.BackendObjectMapperKt;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import kotlinx.serialization.json.Json;

/**
 * Reads assets and provides them either as a string or as a map, checking their integrity
 * against the known checksums.
 *
 * Essentially a wrapper around the existing interface delivered by {@link io.mpos.platform.AssetsLoader}.
 */
public final class AssetsHandler {
    private static final String TAG = "AssetsHandler";

    // singleton
    static AssetsHandler INSTANCE;

    private final AssetsLoader mAssetsLoader;

    /**
     * Maps asset path to its checksum.
     */
    private final Map<String, String> mChecksums = new HashMap<>();

    /**
     * Contains the assets which were checked for integrity already.
     */
    private final Set<String> mChecked = new HashSet<>();
    private final Json mapper;
    private MessageDigest mMessageDigest;

    /**
     * Get thread safe singleton instance.
     * NOTE: returns NULL if the AssetsHandler was not initialized!
     * @return singleton instance or null if the AssetsHandler was not initialized before!
     */
    public static synchronized AssetsHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize the singleton instance with the provided {@link AssetsLoader}.
     * @param assetsLoader loader used to open the packed resources
     */
    public static synchronized void init(final AssetsLoader assetsLoader) {
        // Only the first call creates the instance. Later calls with another loader are ignored.
        if (INSTANCE == null) {
            INSTANCE = new AssetsHandler(assetsLoader);
        }
    }

    private AssetsHandler(final AssetsLoader assetsLoader) {
        mapper = BackendObjectMapperKt.getBackendObjectMapper();
        mAssetsLoader = assetsLoader;

        try {
            // The digest must exist before the checksums load, because reading checksums.json
            // already hashes it through checkIntegrity.
            mMessageDigest = MessageDigest.getInstance("SHA-256");
            initChecksums();
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Checks assets file for integrity of data.
     *
     * @param filename
     * @param inputStream
     * @throws MposRuntimeException with {@link ErrorType#SDK_RESOURCES_NOT_FOUND} or {@link ErrorType#SDK_RESOURCES_MODIFIED} if the checksum didn't hold up.
     */
    protected synchronized void checkIntegrity(final String filename, final InputStream inputStream) throws MposRuntimeException {

        if (inputStream == null) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "resource not found="+filename));
        }

        if (!mChecksums.containsKey(filename)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "can't check resource integrity, because resource checksum is unavailable. Asset="+filename));
        }

        // Only a successful check is remembered. A previously verified asset returns here without
        // its stream being read, and a mismatching asset is hashed again on every call.
        if (mChecked.contains(filename)) {
            try {
                inputStream.close();
            } catch (IOException e) { }
            return;
        }

        byte[] buffer = new byte[1024];
        int read = 0;

        try {

            // All assets share one MessageDigest. The method is synchronized so two threads cannot
            // interleave updates. digest() also resets it for the next asset.
            mMessageDigest.reset();
            while ((read = inputStream.read(buffer)) != -1) {
                mMessageDigest.update(buffer, 0, read);
            }
            inputStream.close();

            String expected = mChecksums.get(filename);
            // The comparison is case-sensitive, so the computed hex is lowercased to match the
            // table entries.
            String checksum = ByteHelper.toHexShortString(mMessageDigest.digest()).toLowerCase();
            if (!expected.equals(checksum)) {
                Log.e(TAG, "checksum mismatch. asset=" + filename + " expected=" + expected + " actual=" + checksum);
                throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_MODIFIED, "checksum mismatch resource=" + filename));
            }

            mChecked.add(filename);
        } catch (IOException e) {
            // A read failure is reported as SDK_RESOURCES_NOT_FOUND, the same as a missing asset.
            Log.e(TAG, "can't open/read given asset=" + filename,  e);
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + filename));
        }
    }


    /**
     * Loads the expected asset checksums from checksums.json.
     */
    private void initChecksums() {

        // use this one to verify this checksum yourself:
        // openssl dgst -sha256 checksums.json
        mChecksums.put("checksums.json", "b6931d28f72111217635bf71e4d323505eabaf93ca53f7bf5b30547292980ae6");

        // The entry for checksums.json must be in the map before this call, because mapJSONAsset
        // checks every asset against mChecksums, this file included. All other entries come from
        // the verified file.
        Map<String, String> rawChecksums = mapJSONAsset("checksums.json", String.class);
        mChecksums.putAll(rawChecksums);
    }

    /**
     * Get input stream for packed resource after checking its integrity.
     * @param filePath - path inside the asset bundle
     * @return the resource, if available, or null
     * @throws MposRuntimeException in case {@link #checkIntegrity(String, InputStream)} has an error
     */
    public BufferedInputStream resolveAndCheckAsset(final String filePath) throws MposRuntimeException {
        // checkIntegrity consumes the first stream, so a second one is opened for the caller. That
        // second stream is not hashed again.
        checkIntegrity(filePath, resolveAsset(filePath));
        return resolveAsset(filePath);
    }

    /**
     * Retrieves a packed resource by its path.
     * @param filePath The path to the asset.
     * @return the resource, if available, or null
     */
    private BufferedInputStream resolveAsset(final String filePath) {
        // A null path and a loader IOException both yield null. checkIntegrity then turns null
        // into SDK_RESOURCES_NOT_FOUND.
        if (filePath == null) {
            return null;
        }

        InputStream in = null;

        try {
            in = mAssetsLoader.getResourceAsInputStream(filePath);
        } catch (IOException e) {
            Log.e(TAG, "Resource not found: "+filePath);
        }

        if (in != null) {
            return new BufferedInputStream(in);
        } else {
            return null;
        }
    }

    /**
     * This only tests that the loader can open the asset. No integrity check is done, and the
     * stream is closed right away.
     */
    public boolean isAssetPresent(final String filePath) {
        InputStream inputStream = resolveAsset(filePath);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) { }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the given stream into a string.
     * @param inputStream stream to read
     * @return string content of the given stream.
     */
    private String readStreamIntoString(final InputStream inputStream) {
        // "\\A" matches only at the start of input, so the whole stream becomes one token. An
        // empty stream yields "".
        try (Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Read given assets file into a string
     * @param assetsPath path inside the packed resources
     * @return string with file contents
     */
    public String readAssetIntoString(final String assetsPath) {
        // use resolveAndCheckAsset for checksum check!
        BufferedInputStream is = resolveAndCheckAsset(assetsPath);
        if (is == null) {
            return null;
        } else {
            return readStreamIntoString(is);
        }
    }


    /**
     * Reads the value from an input stream into a string using the UTF8 encoding.
     * @param is stream to be read
     * @return string from stream
     */
    private String getStringFromInputStream(BufferedInputStream is) throws IOException {
        // Decodes UTF-8 text in chunks of 4096 chars until read returns a negative count.
        final int bufferSize = 1024 * 4;
        final char[] buffer = new char[bufferSize];
        final StringWriter out = new StringWriter();
        InputStreamReader in = new InputStreamReader(is, StandardCharsets.UTF_8);
        for (;;) {
            int rsz = in.read(buffer, 0, buffer.length);
            if (rsz < 0)
                break;
            out.write(buffer, 0, rsz);
        }

        return out.toString();
    }


    /**
     * Internal method for providing map implementation. Allows custom types for keys and values.
     * @param filePath file path of JSON asset
     * @param <S> key type
     * @param <T> value type
     * @return the key-value mapping
     */
    public <S, T> Map<S, T> mapJSONAssetGeneric(String filePath, Class<S> mappedKey, Class<T> mappedValue) {

        BufferedInputStream resource = resolveAndCheckAsset(filePath);

        String t = null;

        try (InputStream closing = resource) {
            t = getStringFromInputStream(resource);
        } catch (IOException e) {
            Log.e(TAG, "can't read asset=" + filePath, e);
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + filePath));
        }

        Map<S, T> map;

        try {
            // Any RuntimeException from decoding is rethrown as INTERNAL_INCONSISTENCY, carrying
            // the parser message.
            map = MapDecoder.decodeMap(mapper, t, mappedKey, mappedValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to read map JSON from resource=" + filePath, e);
            throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "failed to read payment schemes resource. reason=" + e.getLocalizedMessage()));
        }
        return map;
    }

    /**
     * Maps JSON file to Java map with String keys.
     * @param filePath file path of JSON asset
     * @return the key-value mapping
     * @throws MposRuntimeException if the asset is missing, modified or can't be parsed
     */
    public <T> Map<String, T> mapJSONAsset(final String filePath, final Class<T> mappedType) {
        // Keys are always decoded as String.
        return mapJSONAssetGeneric(filePath, String.class, mappedType);
    }
}
