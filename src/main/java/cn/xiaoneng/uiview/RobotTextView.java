/*
 * Shows text in which lines holding both square brackets are set apart by blank lines, with thin
 * grey separators drawn on them. setText, for a SpannableStringBuilder holding a newline and both
 * brackets, inserts an extra newline around each bracketed line in that same builder; other text
 * passes through unchanged. onDraw walks the laid-out lines, draws separators on qualifying blank
 * lines, and then lets TextView draw the text over them.
 */
package cn.xiaoneng.uiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotTextView extends TextView {


	private Paint linePaint = null;
	int headerLineCount = 0;
	int footerLineCount = 0;
	
	public RobotTextView(Context context) {
		super(context);
		linePaint = new Paint();
	}
	
	public RobotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
	}
	
	public RobotTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint = new Paint();
	}
	
	@SuppressLint("NewApi")
	public RobotTextView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		linePaint = new Paint();
	}

	@Override
	public void setText(CharSequence text, BufferType type){
		// The incoming builder is changed in place, so the caller's object also gains the inserted
		// newlines.
		if(text instanceof SpannableStringBuilder && text.toString().indexOf("\n")>=0 && text.toString().indexOf("[")>=0 && text.toString().indexOf("]")>=0){
			SpannableStringBuilder spannable = (SpannableStringBuilder) text;
			String[] list = text.toString().split("\n");
			String str = text.toString();
			int startIndex = str.indexOf("[");
			String headerText = str.substring(0, startIndex);
			
			String footerText = str.substring(str.lastIndexOf("]"));
			if(headerText.indexOf("\n\n")>=0){
				headerLineCount = headerText.split("\n\n").length;
			}
			
			if(footerText.indexOf("\n\n")>=0){
				footerLineCount = footerText.split("\n\n").length;
			}
			int start = 0;
		    // start tracks the end of list[i-1] in the growing builder; each insert shifts later
		    // text, hence += 2 instead of 1. For "a\n[b]\nc" the loop inserts at 1 and then at 6,
		    // giving "a\n\n[b]\n\nc".
		    for(int i=1;i<list.length;i++){
		    	start +=list[i-1].length();
		    	if( (list[i].contains("[") && list[i].contains("]")) || (list[i-1].contains("[") && list[i-1].contains("]"))){
		    		spannable.insert(start, "\n");
		    		start +=2;
		    	}else{
		    		start +=1;
		    	}
		    }
		    super.setText(spannable, type);  
		}else{
			super.setText(text, type);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			Layout layout = getLayout();
			int start, end;
			String prestr = getText().toString();
			int count = getLineCount();
			int canvasWidth = getWidth();
			// Average line height; with zero lines the division throws and the catch skips all
			// separators.
			int linetextHeight = getHeight()/count;
			// Paragraphs split on blank lines; the line before a separator must fall inside one
			// that holds brackets.
			String[] headerlist = prestr.split("\n\n");
			for (int i = 0; i < count; i++) {
				String line = prestr.substring(layout.getLineStart(i),
						layout.getLineEnd(i));
				// A line that is only "\n" gets a separator when the next line holds brackets and
				// the line before belongs to a bracketed paragraph. A blank first line has no line
				// before it and gets none; a blank last line throws on the neighbour lookup and
				// ends separator drawing.
				if ("\n".equals(line)) {
					String nextLine = prestr.substring(layout.getLineStart(i+1),
							layout.getLineEnd(i+1));
					if (i > 0 && nextLine.contains("[") && nextLine.contains("]")) {
						String preLine = prestr.substring(layout.getLineStart(i-1),
								layout.getLineEnd(i-1));
						for(int t=0;t<headerlist.length;t++){
							if(headerlist[t].contains(preLine.trim()) && headerlist[t].contains("[") && headerlist[t].contains("]")){
								/***判断下一行是否是快捷操作按钮*/
								start = getLineBounds(i, null);
								end = start - linetextHeight/3;
								drawSeparatorLine(canvas, 0, end, canvasWidth, end);
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Text is drawn after the separators, so it paints over them, and it is still drawn when
		// the separator pass throws.
		super .onDraw(canvas);
	}

	/**draw 分割线*/
	private void drawSeparatorLine(Canvas canvas, int startX, int startY , int endX, int endY){
		linePaint.setColor(Color.rgb(205, 210, 222));
		linePaint.setStrokeWidth(1);
		canvas.drawLine(startX, startY, endX, endY, linePaint);
	}
}
