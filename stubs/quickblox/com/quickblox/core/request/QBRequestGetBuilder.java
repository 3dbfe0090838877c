// Stand-in for the QuickBlox SDK class QBRequestGetBuilder.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QBRequestGetBuilder {

    private static final class Rule {
        final String op, field;
        final List<String> values;

        Rule(String op, String field, List<String> values) {
            this.op = op;
            this.field = field;
            this.values = values;
        }
    }

    private final List<Rule> rules = new ArrayList<>();
    private int limit;
    private String sortDesc;

    public void setPagesLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Kept as an "in" rule over text values, so a String with commas matches any of its parts,
     * unlike the service's exact equality.
     */
    public void eq(String field, Object value) {
        rules.add(new Rule("in", field, texts(value)));
    }

    public void lt(String field, Object value) {
        rules.add(new Rule("lt", field, texts(value)));
    }

    public void in(String field, Object... values) {
        rules.add(new Rule("in", field, texts(values)));
    }

    // Values of a repeated or() on the same field join the earlier ones
    public void or(String field, Object... values) {
        for (Rule rule : rules) {
            if (rule.op.equals("or") && rule.field.equals(field)) {
                rule.values.addAll(texts(values));
                return;
            }
        }
        rules.add(new Rule("or", field, texts(values)));
    }

    public void sortDesc(String field) {
        sortDesc = field;
    }

    // Values as text: a null is "null", a string may hold several separated by commas
    private static List<String> texts(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof Object[] || value instanceof Collection) {
            for (Object v : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                out.addAll(texts(v));
            }
        }
        else if (value instanceof String) {
            for (String v : ((String) value).split(",")) {
                out.add(v.trim());
            }
        }
        else {
            out.add(String.valueOf(value));
        }
        return out;
    }

    private static int compare(Object a, Object b) {
        try {
            return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
        }
        catch (NumberFormatException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private boolean matches(Map<String, Object> row) {
        for (Rule rule : rules) {
            Object value = row.get(rule.field);
            if (rule.op.equals("lt")) {
                if (value == null || compare(value, rule.values.get(0)) >= 0) {
                    return false;
                }
            }
            else {
                // A list field matches when one of its elements is among the values
                List<String> have = new ArrayList<>();
                if (value instanceof Collection) {
                    for (Object v : (Collection<?>) value) {
                        have.add(String.valueOf(v));
                    }
                }
                else {
                    have.add(String.valueOf(value));
                }
                if (Collections.disjoint(have, rule.values)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Filters, sorts and limits rows (keyed by what they describe) as this request asks
    public <T> ArrayList<T> select(final Map<T, Map<String, Object>> rows) {
        ArrayList<T> out = new ArrayList<>();
        for (Map.Entry<T, Map<String, Object>> row : rows.entrySet()) {
            if (matches(row.getValue())) {
                out.add(row.getKey());
            }
        }
        if (sortDesc != null) {
            // Reversed first, so that among equal values the later stored comes first
            Collections.reverse(out);
            Collections.sort(out, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return QBRequestGetBuilder.compare(rows.get(b).get(sortDesc), rows.get(a).get(sortDesc));
                }
            });
        }
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }
}
