// Stand-in for jsonviewer's JsonRecyclerView, written for this project's caller
// (debugtool/ui/NetworkInfoAdapter, which finds it in its item layout and calls bindJson); not the
// library's code. bindJson parses a JSON object or array and shows it pretty-printed, two spaces of
// indent per level, one line per row. Text that is not a JSON object or array throws
// IllegalArgumentException (the caller then binds "{}"). A tap on a row counts as a tap on this view,
// so its OnClickListener runs.
package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a JSON object or array into plain text lines through the recursive appendValue, which puts
 * each key's quoted name and each trailing comma on the same line as its value. A private adapter
 * then shows each line as one monospace TextView. Rows carry no colour by value type, and objects
 * and arrays cannot be folded or unfolded.
 */
public class JsonRecyclerView extends RecyclerView {

    private static final String INDENT = "  ";

    private final LineAdapter lineAdapter = new LineAdapter();

    public JsonRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public JsonRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsonRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(lineAdapter);
    }

    public void bindJson(String json) {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        Object value;
        try {
            value = new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException("not JSON: " + e.getMessage(), e);
        }
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            throw new IllegalArgumentException("not a JSON object or array");
        }
        List<String> lines = new ArrayList<>();
        appendValue(lines, "", "", value, "");
        if (getAdapter() != lineAdapter) {
            setAdapter(lineAdapter);
        }
        lineAdapter.setLines(lines);
    }

    /** Adds the lines of value; prefix goes before its first line, suffix after its last. */
    private static void appendValue(List<String> lines, String indent, String prefix, Object value, String suffix) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 0) {
                lines.add(indent + prefix + "{}" + suffix);
                return;
            }
            lines.add(indent + prefix + "{");
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String comma = keys.hasNext() ? "," : "";
                appendValue(lines, indent + INDENT, JSONObject.quote(key) + ": ", object.opt(key), comma);
            }
            lines.add(indent + "}" + suffix);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() == 0) {
                lines.add(indent + prefix + "[]" + suffix);
                return;
            }
            lines.add(indent + prefix + "[");
            for (int i = 0; i < array.length(); i++) {
                String comma = i < array.length() - 1 ? "," : "";
                appendValue(lines, indent + INDENT, "", array.opt(i), comma);
            }
            lines.add(indent + "]" + suffix);
        } else {
            lines.add(indent + prefix + scalar(value) + suffix);
        }
    }

    private static String scalar(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    private final class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> lines = new ArrayList<>();

        void setLines(List<String> newLines) {
            lines.clear();
            lines.addAll(newLines);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTypeface(Typeface.MONOSPACE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.setTextColor(Color.parseColor("#333333"));
            row.setOnClickListener(v -> JsonRecyclerView.this.performClick());
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
