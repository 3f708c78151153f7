package com.rallavio.android.penhub.activity;

/**
 * 질의 팝업창 처리를 위한 콜백해더를 사용하기 위한 내부 인터페이스입니다.
 *
 */
public interface ConfirmRequester {
    /**
     * 질문 팝업창을 이용하기 위한 헤더를 정의합니다.
     *
     * @param title 질문팝업의 타이틀
     * @param message 질문팝업의 메시지
     */
    public void sendConfirm(String title, String message);
}
