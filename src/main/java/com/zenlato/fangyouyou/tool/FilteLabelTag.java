package com.zenlato.fangyouyou.tool;

public class FilteLabelTag {

	public String paramname; //参数名
	public String param; //参数
	public String text; //显示的文本
	public int state; //FilteLabels类里面：1表示初始状态 2表示点击的下拉状态 3表示选择状态
}
