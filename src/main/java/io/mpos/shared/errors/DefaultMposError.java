/*
 * Builds the SDK's error value. The error type fixes the source, and the constructor looks up a
 * localized message for the type's key, so callers get a user-facing info text without setting it.
 * The two-argument and exception constructors chain into the one-argument one, then attach a
 * developer note or an exception. add and setInfo change the value afterwards. equals, hashCode
 * and toString all read the same five fields.
 */
package io.mpos.shared.errors;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

public final class DefaultMposError implements MposError {

	private final ErrorType mErrorType;
	private ErrorSource mErrorSource;
	private String mInfo = null;
	private String mDeveloperInfo = null;
	private Exception mException;

	/**
	 * The first localized line, trimmed, becomes the info. If the lookup throws or returns no
	 * lines, info stays null and only a warning is logged.
	 */
	public DefaultMposError(final ErrorType errorType) {
		mErrorType = errorType;
		mErrorSource = mErrorType.getErrorSource();
		try {
			final String[] info = LocalizationServer.getInstance()
					.getLocalizationError(new LocalizationPromptParameters.Builder(mErrorType.getKey()).build());
			if (info != null && info.length > 0) {
				mInfo = info[0].trim();
			}
		} catch (final Exception e) {
			Log.w("MposError", "No suitable localization found for key: " + mErrorType.getKey());
		}
	}

	public DefaultMposError(final ErrorType errorType, final String developerInfo) {
		this(errorType);
		mDeveloperInfo = developerInfo;
	}

	/**
	 * The exception's localized message becomes the developer info, under the type
	 * INTERNAL_INCONSISTENCY.
	 */
	public DefaultMposError(final Exception e) {
		this(ErrorType.INTERNAL_INCONSISTENCY, e.getLocalizedMessage());
		mException = e;
	}

	/**
	 * Replaces any earlier exception and returns this same error, so the call can be chained onto
	 * a constructor.
	 */
	public DefaultMposError add(final Exception exception) {
		mException = exception;
		return this;
	}

	@Override
	public ErrorSource getErrorSource() {
		return mErrorSource;
	}

	@Override
	public ErrorType getErrorType() {
		return mErrorType;
	}

	@Override
	public String getInfo() {
		return mInfo;
	}

	public void setInfo(final String info) {
		this.mInfo = info != null ? info.trim() : null;
	}

	@Override
	public String getDeveloperInfo() {
		return mDeveloperInfo;
	}

	@Override
	public Exception getException() {
		return mException;
	}

	/**
	 * Every instance of this class reports itself as an SDK error.
	 */
	@Override
	public boolean isSdkError() {
		return true;
	}

	/**
	 * Renders as TYPE(SOURCE), followed by info, developerInfo and the exception message, each
	 * only when non-null. For example, with only info set, the text ends in , info='...'.
	 */
	@Override
	public String toString() {
		StringBuilder strB = new StringBuilder();
		strB.append(mErrorType);
		strB.append("(");
		strB.append(mErrorSource);
		strB.append(")");
		if (mInfo != null) {
			strB.append(", info='").append(mInfo).append('\'');
		}
		if (mDeveloperInfo != null) {
			strB.append(", developerInfo='").append(mDeveloperInfo).append('\'');
		}
		if (mException != null) {
			strB.append(", exception='").append(mException.getLocalizedMessage()).append('\'');
		}

		return strB.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DefaultMposError))
			return false;

		final DefaultMposError that = (DefaultMposError) o;

		if (mErrorType != that.mErrorType) {
			return false;
		}
		if (mErrorSource != that.mErrorSource) {
			return false;
		}
		if (mInfo != null ? !mInfo.equals(that.mInfo) : that.mInfo != null) {
			return false;
		}
		if (mDeveloperInfo != null ? !mDeveloperInfo.equals(that.mDeveloperInfo) : that.mDeveloperInfo != null) {
			return false;
		}

		// Exceptions compare through their own equals. Throwable does not override it, so unless a
		// subclass does, two errors are equal only when they hold the same exception object.
		return mException != null ? mException.equals(that.mException) : that.mException == null;
	}

	@Override
	public int hashCode() {
		int result = mErrorType != null ? mErrorType.hashCode() : 0;
		result = 31 * result + (mErrorSource != null ? mErrorSource.hashCode() : 0);
		result = 31 * result + (mInfo != null ? mInfo.hashCode() : 0);
		result = 31 * result + (mDeveloperInfo != null ? mDeveloperInfo.hashCode() : 0);
		result = 31 * result + (mException != null ? mException.hashCode() : 0);
		return result;
	}
}
