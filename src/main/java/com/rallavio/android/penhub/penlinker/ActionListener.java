package com.rallavio.android.penhub.penlinker;

/**
 * 액션 리스너 인터페이스
 */
public interface ActionListener
{
	/**
	 * 액션을 수행한다.
	 * @param action 액션 이름이다.
	 * @param data 액션 수행에 사용하는 매개 변수이다.
	 */
	public void onAction(String action, String data);
}
