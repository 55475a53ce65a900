/*
 * Opens bundled assets through a platform loader and checks each one against a SHA-256 checksum
 * before handing it out. On construction, the checksum list itself is loaded from checksums.json,
 * which is first verified against a fixed digest held in code, so every later check rests on that
 * one value. Readers such as readAssetIntoString and mapJSONAssetGeneric go through
 * resolveAndCheckAsset, which hashes one stream and returns a second, unread one. The single
 * instance is created by init and shared. The digest and the set of checked assets are used inside
 * the synchronized checkIntegrity.
 */
package io.mpos.shared.helper;

import io.mpos.core.common.obfuscated.SerializationProxy;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AssetsLoader;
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
 * Resolves a given asset and verifies it against the known checksums
 */
public final class AssetsHandler {

    private static final String TAG = "AssetsHandler";
    private final AssetsLoader mAssetsLoader;
    private MessageDigest mMessageDigest;
    private final Map<String, String> mChecksums = new HashMap<>();
    /**
     * Names of assets whose hash has already matched; they are not hashed again.
     */
    private final Set<String> mChecked = new HashSet<>();
    private final Json   mapper = BackendObjectMapperKt.getBackendObjectMapper();

    /**
     * Stays null until init runs, and getInstance returns it as it stands.
     */
    static AssetsHandler INSTANCE;

    public static synchronized AssetsHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call creates the instance. Later calls keep the first loader and ignore the
     * one they pass.
     */
    public static synchronized void init(AssetsLoader assetsLoader){
        if(INSTANCE == null){
            INSTANCE = new AssetsHandler(assetsLoader);
        }
    }

    private AssetsHandler(AssetsLoader assetsLoader) {
        mAssetsLoader = assetsLoader;
        try {
            // Checksums are loaded right after the digest exists, because loading checksums.json
            // itself passes through checkIntegrity and uses this digest.
            mMessageDigest = MessageDigest.getInstance("SHA-256");
            initChecksums();
        } catch (NoSuchAlgorithmException ignore) {
        }
    }

    /**
     * Synchronized because the one MessageDigest and the checked set are shared by all callers.
     * Two threads hashing at once would feed their bytes into the same digest.
     */
    protected synchronized void checkIntegrity(String asset, InputStream inputStream) throws MposRuntimeException {
        if (inputStream == null) {
            throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "resource not found=" + asset);
        }
        if (!mChecksums.containsKey(asset)) {
            throw new MposRuntimeException(
                    ErrorType.SDK_RESOURCES_NOT_FOUND,
                    "can't check resource integrity, because resource checksum is unavailable. Asset=" + asset
            );
        }
        // An asset is hashed at most once per instance. Later requests skip verification, and
        // their stream is closed unread.
        if (mChecked.contains(asset)) {
            closeQuietly(inputStream);
            return;
        }
        try {
            final byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                mMessageDigest.update(buf, 0, bytesRead);
            }
            String expected = mChecksums.get(asset);
            // digest() also resets the MessageDigest, so the next asset starts from an empty state
            // whether this one matched or not.
            String actual = ByteHelper.toHexShortString(mMessageDigest.digest()).toLowerCase();
            if (!expected.equals(actual)) {
                Log.e(TAG, "checksum mismatch. asset=" + asset + " expected=" + expected + " actual=" + actual);
                throw new MposRuntimeException(ErrorType.SDK_RESOURCES_MODIFIED, "checksum mismatch resource=" + asset);
            }
            // The asset is marked checked only after a match. A mismatch throws before that step;
            // the stream is closed in every case.
            mChecked.add(asset);
        } catch (IOException e) {
            // A read failure leaves part of the stream in the digest, and resetting keeps it out
            // of the next asset's hash.
            mMessageDigest.reset();
            Log.e(TAG, "can't open/read given asset=" + asset, e);
            throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + asset);
        } finally {
            closeQuietly(inputStream);
        }
    }

    private void initChecksums() {
        // Seeded before the load so that checksums.json can pass the integrity check that
        // mapJSONAsset runs on it. Its entries are then merged in, and an entry for checksums.json
        // in the file would replace this one.
        mChecksums.put("checksums.json", "b952c054359dda22b0b3144d4efe1d051db28cd437cc18e9e447c3c30c8921dc");
        Map<String, String> cs = mapJSONAsset("checksums.json", String.class);
        mChecksums.putAll(cs);
    }

    /**
     * The first stream is read to the end and closed by checkIntegrity, so a fresh stream is
     * opened for the caller. A null filename, or an asset the loader cannot open, makes the first
     * stream null, and the check then throws SDK_RESOURCES_NOT_FOUND.
     */
    public BufferedInputStream resolveAndCheckAsset(final String filename) throws MposRuntimeException {
        checkIntegrity(filename, resolveAsset(filename));
        return resolveAsset(filename);
    }

    /**
     * Returns null for a null name, or when the loader yields no stream or throws an IOException,
     * which is only logged.
     */
    private BufferedInputStream resolveAsset(final String filename) {

        if (filename == null) {
            return null;
        }

        InputStream in = null;
        try {
            in = mAssetsLoader.getResourceAsInputStream(filename);
        } catch (IOException e) {
            Log.e(TAG, "Resource not found: " + filename);
        }

        BufferedInputStream ret = null;
        if (in != null) {
            ret = new BufferedInputStream(in);
        }

        return ret;
    }

    /**
     * Only opens and closes the asset; its checksum is not checked.
     */
    public boolean isAssetPresent(final String fileName) {
        InputStream in = resolveAsset(fileName);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
            return true;
        } else {
            return false;
        }
    }

    private String readStreamIntoString(final InputStream stream) {
        // The \A delimiter matches only at the start of input, so the whole stream is read as one
        // token. An empty stream gives an empty string.
        Scanner s = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public String readAssetIntoString(final String fileName) {
        final BufferedInputStream in = resolveAndCheckAsset(fileName);
        // Null only when the second open inside resolveAndCheckAsset finds nothing after the check
        // has passed.
        if (in == null) {
            return null;
        }
        try {
            return readStreamIntoString(in);
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignore) {
        }
    }


    private String getStringFromInputStream(BufferedInputStream is) throws IOException {

        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    public <S, T>  Map<S, T> mapJSONAssetGeneric(final String fileName, Class<S> mappedKey, Class<T> mappedValue) {
          final BufferedInputStream in         = resolveAndCheckAsset(fileName);
                String              jsonString = null;

          // The stream is read fully as UTF-8 and closed before decoding, so a parse failure never
          // leaves it open. Read errors become SDK_RESOURCES_NOT_FOUND and decode errors become
          // INTERNAL_INCONSISTENCY.
          try {

              jsonString = getStringFromInputStream(in);

          } catch (IOException e) {

              Log.e(TAG, "can't read asset=" + fileName, e);
              throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + fileName);
          } finally {
              closeQuietly(in);
          }

          try {
              return SerializationProxy.decodeMap(mapper, jsonString, mappedKey, mappedValue);
          } catch (RuntimeException ex) {
              Log.e(TAG, "failed to read map JSON from resource=" + fileName, ex);
              throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "failed to read payment schemes resource. reason=" + ex.getLocalizedMessage());
          }

      }




    /**
     * Shorthand for maps with String keys, as used when loading checksums.json.
     */
    public <T> Map<String, T> mapJSONAsset(final String fileName, Class<T> mappedType) {
        return mapJSONAssetGeneric( fileName,      String.class, mappedType);
    }
}
