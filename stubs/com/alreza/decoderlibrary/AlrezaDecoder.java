/*
 * Plain stand-in for AlrezaDecoder, the audio-code decoder device library: not the real library.
 * It keeps its started state and its listeners but hears and decodes nothing by itself: a run or
 * a test hands the decoded event to the listener (the Application's onAlrezaDecoderEvent), as the
 * decoder would once it heard a code.
 */
package com.alreza.decoderlibrary;

import java.util.ArrayList;
import java.util.List;

public class AlrezaDecoder {

	public static final AlrezaDecoder sharedAlrezaDecoder = new AlrezaDecoder();

	public interface AlrezaDecoderErrorListener {
		public void onAlrezaDecoderError(AlrezaDecoderError alrezaDecoderError);
	}

	public interface AlrezaDecoderEventListener {
		public void onAlrezaDecoderEvent(AlrezaDecoderEvent alrezaDecoderEvent);

		public void onAlrezaDecoderConfidenceChange(AlrezaDecoderConfidence alrezaDecoderConfidence);
	}

	/**
	 * A decoded codeword, e.g. "213321".
	 */
	public static class AlrezaDecoderEvent {
		public String eventValue;
	}

	public static class AlrezaDecoderError {
	}

	public static class AlrezaDecoderConfidence {
	}

	private boolean started = false;
	private final List<AlrezaDecoderErrorListener> errorListeners = new ArrayList<AlrezaDecoderErrorListener>();
	private final List<AlrezaDecoderEventListener> eventListeners = new ArrayList<AlrezaDecoderEventListener>();

	private AlrezaDecoder() {
	}

	public synchronized void alrezaDecoderStart() {
		started = true;
	}

	public synchronized void alrezaDecoderStop() {
		started = false;
	}

	public synchronized void alrezaDecoderRegisterErrorCallbackHandler(AlrezaDecoderErrorListener listener) {
		if (!errorListeners.contains(listener)) {
			errorListeners.add(listener);
		}
	}

	public synchronized void alrezaDecoderUnregisterErrorCallbackHandler(AlrezaDecoderErrorListener listener) {
		errorListeners.remove(listener);
	}

	public synchronized void alrezaDecoderRegisterEventCallbackHandler(AlrezaDecoderEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public synchronized void alrezaDecoderUnregisterEventCallbackHandler(AlrezaDecoderEventListener listener) {
		eventListeners.remove(listener);
	}
}
