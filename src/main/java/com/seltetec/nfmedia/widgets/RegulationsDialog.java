/*
 * Shows a non-cancelable dialog with a fixed HTML agreement text and accept and decline buttons.
 * The text is built once when the class loads and is rendered with Html.fromHtml in onCreate. The
 * accept button calls okListener, while both the decline button and the close icon call
 * notListener, so the caller decides what each outcome does.
 */
package com.seltetec.nfmedia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

public class RegulationsDialog extends Dialog {
	/**
	 * Run of non-breaking spaces put in front of each heading to push it toward the centre;
	 * ordinary spaces would collapse when the HTML is rendered.
	 */
	private static String space = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

	/**
	 * Built from space when the class loads. space is declared above, so it is already set here,
	 * and later changes to space would not alter this text. Full-width spaces in the body indent
	 * the paragraphs.
	 */
	private static final String text = "<h4>"
			+ space
			+ "免责协议</h4><br/><h4>"
			+ space
			+ "&nbsp;&nbsp;&nbsp;&nbsp;总则</h4> <br/>　　用户在下载本系统并成为注册用户之前，请务必仔细阅读本条款并同意本声明。<br/>　　用户直接或者通过各种方式间接使用本系统服务和数据的行为，都将被视作已无条件接受本声明涉及的全部内容；若用户对本声明任何条款有异议，请停止使用本系统提供的全部服务。<br/><br/> <h4>"
			+ space
			+ "免责声明</h4><br/>1、注册用户使用的头像、个性签名、昵称等为用户自行上传，与本系统无关。如涉及到第三方版权问题，可联系客户服务协助处理。<br/>2、注册用户同意使用本系统参与关联活动时，注册头像以及昵称等相关信息出现在关联的电视频幕上。<br/>3、注册用户使用本系统参与关联活动时发出的评论必须遵守下述法律声明，符合国家政策规定。<br/>4、本系统保护所有注册会员信息、隐私不被泄露，非获得用户授权不提供给第三方。<br/><br/><h4>"
			+ space
			+ "法律声明</h4><br/>本APP所有用户不得利用本系统从事以下行为和违反以下规定：<br/>（1）发布或以其它方式传送含有下列内容之一的信息： 　　<br/>　　违反宪法所确定的基本原则的； <br/>　　危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；<br/>　　损害国家荣誉和利益的；<br/>　　煽动民族仇恨、民族歧视、破坏民族团结的；<br/>　　破坏国家宗教政策，宣扬邪教和封建迷信的；<br/>　　散布谣言，扰乱社会秩序，破坏社会稳定的；<br/>　　散布含有淫秽、色情、赌博、暴力或恐怖内容的信息；<br/>　　侮辱或者诽谤他人，侵害他人合法权利的；<br/>　　含有虚假、诈骗、有害、胁迫、侵害他人隐私、骚扰、侵害、中伤、粗俗、猥亵、或其它违反道德的内容；<br/>　　含有中国法律、法规、规章、条例以及任何具有法律效力之规范所限制或禁止的其它内容的；<br/>　　含有本系统认为不适合在公众场合展示的内容的：<br/>（2）以任何方式危害他人的合法权益的行为；<br/>（3）将侵害他人著作权、专利权、商标权、商业秘密、或其它专属权利（以下简称“专属权利”）之内容加以发布或以其它方式传送。<br/>　　如用户违反上述规定，侵害第三方合法权益，或对本系统造成损害的，本系统将追究用户的法律责任。<br/><br/>　　本系统之声明以及其修改权、更新权及最终解释权均属本系统所有。</br>";
	private Context context;
	private View.OnClickListener okListener;
	private View.OnClickListener notListener;

	public RegulationsDialog(Context context,
			View.OnClickListener okListener,
			View.OnClickListener notListener) {
		super(context, R.style.Dialog);
		this.context = context;
		this.okListener = okListener;
		this.notListener = notListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_regulations, null);
		setContentView(view);
		Utils.applyFont(context, view, AppApplication.TYPE_FACE);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(okListener);

		Button btn_no = (Button) view.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(notListener);

		// Looked up through the dialog rather than through view, which finds the same view once
		// setContentView has run.
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(Html.fromHtml(text));

		// The back key cannot close the dialog, so the user must respond through the buttons or
		// the close icon.
		setCancelable(false);
		ImageView btn_close = (ImageView) view.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(notListener);
	}

}
