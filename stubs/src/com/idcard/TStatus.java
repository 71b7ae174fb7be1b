// Stand-in for the ID-card OCR engine's status codes (com.idcard.TStatus): success and one failure.
package com.idcard;

public enum TStatus {
    TR_OK, TR_FAIL
}
