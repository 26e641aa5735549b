package cn.xiaoneng.uiview;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import cn.xiaoneng.face.KeywordSpanHelper;

public class FaceEditText extends EditText{

	public FaceEditText(Context context) {
		super(context);
	}

	public FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*********设置文本时先解析成带样式的文本***************/
	@Override
	public void setText(CharSequence text, BufferType type){
		// The text is rebuilt from its plain string by KeywordSpanHelper, so spans already on the
		// incoming text are dropped. Null text clears the field, as in TextView.
		SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
		super.setText(KeywordSpanHelper.getInstance().convertText(this.getContext(), spannable.toString()), type);
	}  

	/******************************EditText下的复制和黏贴的操作***********/
	@Override
	public boolean onTextContextMenuItem(int id) {  
		// Paste puts the clipboard text as keyword spans in place of the selection, or at the
		// cursor when nothing is selected. A blank clipboard returns false without the default
		// paste. Any exception falls through to the default paste.
		if (id == android.R.id.paste) {
			try{
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
				if (clipboard == null) {  
					return false;  
				}
				if (clipboard.getText() != null && !TextUtils.isEmpty(clipboard.getText().toString().trim())) {  
					String content = clipboard.getText().toString();  
					Editable editable = this.getEditableText();
					int cursorPosition = Math.min(this.getSelectionStart(), this.getSelectionEnd());
					int selectionEnd = Math.max(this.getSelectionStart(), this.getSelectionEnd());
					SpannableStringBuilder spannable = KeywordSpanHelper.getInstance().convertText(this.getContext(), content);
					if(spannable!=null && spannable.toString().length()!=0)	editable.replace(cursorPosition, selectionEnd, spannable);
					return true;  
				}
				return false;
			}catch(Exception e){
				// 出错时交给默认处理
			}
		}    
		return super.onTextContextMenuItem(id);  
	}  


}
