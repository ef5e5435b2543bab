package com.alreza.timing;

/**
 * A sync time and the system time of the sample it was derived from.
 */
final class SyncRecord
{
  /** The system time of the sample the sync codeword was derived from, in milliseconds */
  final long receivedAt;

  /** The sync time the codeword represents, in milliseconds */
  final long syncTime;

  /**
   * Create a sync record.
   * @param sampleTime The system time of the sample, in milliseconds.
   * @param syncTime The sync time of the codeword, in milliseconds.
   */
  SyncRecord(long sampleTime, long syncTime)
  {
    this.receivedAt = sampleTime;
    this.syncTime = syncTime;
  }
}
