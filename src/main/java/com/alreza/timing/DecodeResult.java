package com.alreza.timing;

/**
 * The result of preparing or syncing the timing engine.
 */
public final class DecodeResult
{
  /**
   * The outcomes of preparing or syncing.
   */
  public enum ResultCode
  {
    /** Everything is fine */
    TE_OK,
    /** The codeword is outside the sync range */
    TE_NOT_SYNC_CODEWORD,
    /** The event file could not be parsed or held no events */
    TE_ERROR_ASSET_PARSE_FAIL,
    /** The event file could not be read */
    TE_ERROR_ASSET_READ_FAIL
  }

  /**
   * A listener registered with TimingEngine.addEventListener(). The engine keeps these listeners
   * but notifies none of them.
   */
  public interface ResultListener
  {
  }

  /** The outcome */
  public final ResultCode code;

  /** A description of the error, or null */
  public final String message;

  /**
   * Create a result.
   * @param code The outcome.
   * @param message A description of the error, can be null.
   */
  public DecodeResult(ResultCode code, String message)
  {
    this.code = code;
    this.message = message;
  }
}
