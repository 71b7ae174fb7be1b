// Stand-in for the ID-card OCR engine's field ids (com.idcard.TFieldID): the fields the capture
// component reads. CardOcrEngine takes them from "FIELD=value" lines of the card photo's QR code.
package com.idcard;

public enum TFieldID {
    NAME, SEX, FOLK, BIRTHDAY, ADDRESS, NUM, ISSUE, PERIOD
}
