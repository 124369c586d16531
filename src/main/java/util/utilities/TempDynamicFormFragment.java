/*
 * Renders a form whose fields come from the JSON array of element definitions held in
 * ELEMENTS_JSON, and on Save reports whether the entered data passes validation. onCreateView
 * inflates the layout and creates mAQuery. onViewCreated then binds the Save and Cancel buttons
 * and calls initDynamicViews, which parses the JSON with Gson into DynamicFormElementModel objects
 * and hands them to a FormBuilder tied to the dynamic-views container. mFormBuilder is the state
 * shared between that setup and handleSaveClick, which asks it for validity and for the updated
 * elements. Call order matters: mAQuery must exist before onViewCreated, and mFormBuilder must
 * exist before a Save click reaches onClick.
 */
package util.utilities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import fragments.BaseFragment;
import fragments.dynamicForms.models.DynamicFormElementModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.dynamicFormsUtil.FormBuilder;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Fragment that hosts the generated form and is the single click listener for both bottom buttons.
 * mAQuery, mUiHandler, NONE and helpers such as getLinearLayout, log, showToast,
 * onCustomBackPress, isNotValidAct and handleKeyboard are not declared in this class, so they are
 * inherited from BaseFragment or its ancestors. A change to any of those members changes this
 * screen's behaviour directly. The fragment also passes itself as the first FormBuilder
 * constructor argument, so the builder holds a reference to this instance for as long as
 * mFormBuilder is kept.
 */
public class TempDynamicFormFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Prefix for messages written through log. It is concatenated directly in front of the message
     * text with no separator added at the call site, which is why it ends in colons and a space.
     * For the current JSON, getElementsData writes "TempDynamicFormFragment::: elements data count
     * 7".
     */
    private static final String TAG = "TempDynamicFormFragment::: ";

    /**
     * Container found under R.id.ll_dynamic_views inside this fragment's inflated layout. It is
     * assigned only in initDynamicViews, so it stays null until onViewCreated has run. It is both
     * kept here and passed to the FormBuilder constructor, so renaming or removing that id in the
     * layout changes what the builder receives as its container.
     */
    private LinearLayout llDynamicViewsLayout;
    /**
     * Builder that creates the form from the parsed elements and later answers the validity and
     * updated-data queries made on Save. It is assigned only in initDynamicViews, and
     * handleSaveClick dereferences it without a null check. That is acceptable only because
     * onViewCreated and click callbacks both run on the main thread, so a Save click cannot be
     * delivered before onViewCreated returns, and by then this field is set.
     */
    private FormBuilder mFormBuilder;

    /**
     * JSON array of seven top-level form elements read by getElementsData, in this order: two
     * checkbox components, a radio, a radio_pair, a number, a problems list and an input_table.
     * Ids nest by appending segments: formData-section_0 gives formData-section_0-component_1,
     * whose options are formData-section_0-component_1-optionItem_0 to _2. In the input_table,
     * each of the three rows repeats the same three columns (checkbox, radio, number) and tags
     * every column with a rowId equal to that row's own id, for example
     * formData-section_0-component_9-component_8. Keys that have no matching field in
     * DynamicFormElementModel are skipped by Gson's default mapping.
     */
    private String ELEMENTS_JSON = "" +
            "[\n" +
            "    {\n" +
            "        \"title\": \"Check Box\",\n" +
            "        \"icon\": \"fa fa-check-square\",\n" +
            "        \"type\": \"checkbox\",\n" +
            "        \"limit\": 5,\n" +
            "        \"hasMultipleValues\": true,\n" +
            "        \"optionType\": \"optionsList\",\n" +
            "        \"layout\": \"horizontal\",\n" +
            "        \"elementType\": \"checkbox\",\n" +
            "        \"options\": {\n" +
            "            \"prototype\": {\n" +
            "                \"default\": false,\n" +
            "                \"textboxVal\": \"\",\n" +
            "                \"text\": \"\",\n" +
            "                \"label\": \"\",\n" +
            "                \"value\": \"\",\n" +
            "                \"keyword\": \"\",\n" +
            "                \"helptxt\": \"\",\n" +
            "                \"textbox\": false,\n" +
            "                \"id\": \"\",\n" +
            "                \"model\": false\n" +
            "            },\n" +
            "            \"optionsList\": [\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"textboxVal\": \"\",\n" +
            "                    \"text\": \"First Input\",\n" +
            "                    \"label\": \"optionsList 0\",\n" +
            "                    \"value\": \"first_input\",\n" +
            "                    \"keyword\": \"first_input_key\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"id\": \"formData-section_0-component_0-optionItem_0\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"optionsList\",\n" +
            "                    \"parentId\": \"formData-section_0-component_0\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"optionsList_0\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 0,\n" +
            "                    \"score\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"textboxVal\": \"\",\n" +
            "                    \"text\": \"Second Input\",\n" +
            "                    \"label\": \"optionsList 1\",\n" +
            "                    \"value\": \"second_input\",\n" +
            "                    \"keyword\": \"second_input_key\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"id\": \"formData-section_0-component_0-optionItem_1\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"optionsList\",\n" +
            "                    \"parentId\": \"formData-section_0-component_0\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"optionsList_1\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 1,\n" +
            "                    \"score\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"textboxVal\": \"\",\n" +
            "                    \"text\": \"Option3\",\n" +
            "                    \"label\": \"optionsList 2\",\n" +
            "                    \"value\": \"option3\",\n" +
            "                    \"keyword\": \"Option3_key\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"id\": \"formData-section_0-component_0-optionItem_2\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"optionsList\",\n" +
            "                    \"parentId\": \"formData-section_0-component_0\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"optionsList_2\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 2,\n" +
            "                    \"score\": 0\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        \"settings\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"checkbox 0\",\n" +
            "        \"name\": \"checkbox_0\",\n" +
            "        \"id\": \"formData-section_0-component_0\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"childNum\": 2,\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0,\n" +
            "        \"score\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Check Box\",\n" +
            "        \"icon\": \"fa fa-check-square\",\n" +
            "        \"type\": \"checkbox\",\n" +
            "        \"limit\": 5,\n" +
            "        \"hasMultipleValues\": true,\n" +
            "        \"optionType\": \"optionsList\",\n" +
            "        \"layout\": \"horizontal\",\n" +
            "        \"elementType\": \"checkbox\",\n" +
            "        \"options\": {\n" +
            "            \"prototype\": {\n" +
            "                \"default\": false,\n" +
            "                \"textboxVal\": \"\",\n" +
            "                \"text\": \"\",\n" +
            "                \"label\": \"\",\n" +
            "                \"value\": \"\",\n" +
            "                \"keyword\": \"\",\n" +
            "                \"helptxt\": \"\",\n" +
            "                \"textbox\": false,\n" +
            "                \"id\": \"\",\n" +
            "                \"model\": false\n" +
            "            },\n" +
            "            \"optionsList\": [\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"textboxVal\": \"\",\n" +
            "                    \"text\": \"First Input\",\n" +
            "                    \"label\": \"optionsList 0\",\n" +
            "                    \"value\": \"first_input\",\n" +
            "                    \"keyword\": \"yy\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"id\": \"formData-optionItem_0\",\n" +
            "                    \"model\": false,\n" +
            "                    \"type\": \"optionsList\",\n" +
            "                    \"parentId\": \"formData\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"formData\",\n" +
            "                    \"name\": \"optionsList_0\",\n" +
            "                    \"defaultScore\": 10\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        \"settings\": 1,\n" +
            "        \"childNum\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"checkbox 7\",\n" +
            "        \"name\": \"checkbox_7\",\n" +
            "        \"id\": \"formData-section_0-component_7\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Radio\",\n" +
            "        \"icon\": \"fa fa-dot-circle-o\",\n" +
            "        \"type\": \"radio\",\n" +
            "        \"limit\": 5,\n" +
            "        \"layout\": \"horizontal\",\n" +
            "        \"elementType\": \"radio\",\n" +
            "        \"model\": null,\n" +
            "        \"hasMultipleValues\": true,\n" +
            "        \"options\": {\n" +
            "            \"optionsList\": [\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"text\": \"First Input\",\n" +
            "                    \"value\": \"first_input\",\n" +
            "                    \"keyword\": \"first_input_key\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"type\": \"option\",\n" +
            "                    \"parentId\": \"formData-section_0-component_1\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"option 0\",\n" +
            "                    \"name\": \"option_0\",\n" +
            "                    \"id\": \"formData-section_0-component_1-optionItem_0\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"text\": \"Second Input\",\n" +
            "                    \"value\": \"second_input\",\n" +
            "                    \"keyword\": \"\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"type\": \"option\",\n" +
            "                    \"parentId\": \"formData-section_0-component_1\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"option 1\",\n" +
            "                    \"name\": \"option_1\",\n" +
            "                    \"id\": \"formData-section_0-component_1-optionItem_1\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 1,\n" +
            "                    \"textboxVal\": \"\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"default\": false,\n" +
            "                    \"text\": \"Option3\",\n" +
            "                    \"value\": \"option3\",\n" +
            "                    \"keyword\": \"Option3_key\",\n" +
            "                    \"helptxt\": \"\",\n" +
            "                    \"textbox\": false,\n" +
            "                    \"type\": \"option\",\n" +
            "                    \"parentId\": \"formData-section_0-component_1\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"option 2\",\n" +
            "                    \"name\": \"option_2\",\n" +
            "                    \"id\": \"formData-section_0-component_1-optionItem_2\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"defaultScore\": 2,\n" +
            "                    \"textboxVal\": \"\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"prototype\": {\n" +
            "                \"default\": false,\n" +
            "                \"text\": \"\",\n" +
            "                \"value\": \"\",\n" +
            "                \"keyword\": \"\",\n" +
            "                \"helptxt\": \"\",\n" +
            "                \"textbox\": false\n" +
            "            }\n" +
            "        },\n" +
            "        \"settings\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"radio 1\",\n" +
            "        \"name\": \"radio_1\",\n" +
            "        \"id\": \"formData-section_0-component_1\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"childNum\": 2,\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0,\n" +
            "        \"score\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Radio Group\",\n" +
            "        \"icon\": \"fa fa-dot-circle-o\",\n" +
            "        \"type\": \"radio_pair\",\n" +
            "        \"optionType\": \"rows\",\n" +
            "        \"options\": {\n" +
            "            \"rows\": [\n" +
            "                {\n" +
            "                    \"text\": \"Text1 str\",\n" +
            "                    \"model\": null,\n" +
            "                    \"name\": \"text1_str\",\n" +
            "                    \"keyword\": \"key1\",\n" +
            "                    \"type\": \"radioPairRow\",\n" +
            "                    \"cols\": [\n" +
            "                        {\n" +
            "                            \"value\": \"Option 1 Val\",\n" +
            "                            \"label\": \"radioPairColumn 0\",\n" +
            "                            \"defaultScore\": 0,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_0\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_0\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"value\": \"Option 2 Val\",\n" +
            "                            \"label\": \"radioPairColumn 1\",\n" +
            "                            \"defaultScore\": 1,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_1\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_1\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"value\": \"Option 3 Val\",\n" +
            "                            \"label\": \"radioPairColumn 3\",\n" +
            "                            \"defaultScore\": 2,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_3\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_3\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"parentId\": \"formData-section_0-component_2\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"radioPairRow 2\",\n" +
            "                    \"id\": \"formData-section_0-component_2-optionItem_2\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"score\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                    \"text\": \"Text 2 str\",\n" +
            "                    \"model\": null,\n" +
            "                    \"name\": \"text_2_str\",\n" +
            "                    \"keyword\": \"key2\",\n" +
            "                    \"type\": \"radioPairRow\",\n" +
            "                    \"cols\": [\n" +
            "                        {\n" +
            "                            \"value\": \"Option 1 Val\",\n" +
            "                            \"label\": \"radioPairColumn 0\",\n" +
            "                            \"defaultScore\": 0,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_0\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_0\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"value\": \"Option 2 Val\",\n" +
            "                            \"label\": \"radioPairColumn 1\",\n" +
            "                            \"defaultScore\": 1,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_1\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_1\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"value\": \"Option 3 Val\",\n" +
            "                            \"label\": \"radioPairColumn 3\",\n" +
            "                            \"defaultScore\": 2,\n" +
            "                            \"type\": \"radioPairColumn\",\n" +
            "                            \"parentId\": \"formData-section_0-component_2\",\n" +
            "                            \"category\": \"optionItem\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"name\": \"radioPairColumn_3\",\n" +
            "                            \"id\": \"formData-section_0-component_2-optionItem_3\",\n" +
            "                            \"sectionId\": \"formData-section_0\"\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"parentId\": \"formData-section_0-component_2\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"radioPairRow 4\",\n" +
            "                    \"id\": \"formData-section_0-component_2-optionItem_4\",\n" +
            "                    \"sectionId\": \"formData-section_0\",\n" +
            "                    \"score\": 0\n" +
            "                }\n" +
            "            ],\n" +
            "            \"rowPrototype\": {\n" +
            "                \"text\": \"\",\n" +
            "                \"model\": \"\",\n" +
            "                \"name\": \"\",\n" +
            "                \"keyword\": \"\",\n" +
            "                \"type\": \"radioPairRow\",\n" +
            "                \"cols\": [\n" +
            "                    {\n" +
            "                        \"value\": \"Option 1 Val\",\n" +
            "                        \"label\": \"radioPairColumn 0\",\n" +
            "                        \"defaultScore\": 0,\n" +
            "                        \"type\": \"radioPairColumn\",\n" +
            "                        \"parentId\": \"formData-section_0-component_2\",\n" +
            "                        \"category\": \"optionItem\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"name\": \"radioPairColumn_0\",\n" +
            "                        \"id\": \"formData-section_0-component_2-optionItem_0\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"value\": \"Option 2 Val\",\n" +
            "                        \"label\": \"radioPairColumn 1\",\n" +
            "                        \"defaultScore\": 1,\n" +
            "                        \"type\": \"radioPairColumn\",\n" +
            "                        \"parentId\": \"formData-section_0-component_2\",\n" +
            "                        \"category\": \"optionItem\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"name\": \"radioPairColumn_1\",\n" +
            "                        \"id\": \"formData-section_0-component_2-optionItem_1\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"value\": \"Option 3 Val\",\n" +
            "                        \"label\": \"radioPairColumn 3\",\n" +
            "                        \"defaultScore\": 2,\n" +
            "                        \"type\": \"radioPairColumn\",\n" +
            "                        \"parentId\": \"formData-section_0-component_2\",\n" +
            "                        \"category\": \"optionItem\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"name\": \"radioPairColumn_3\",\n" +
            "                        \"id\": \"formData-section_0-component_2-optionItem_3\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"cols\": [\n" +
            "                {\n" +
            "                    \"value\": \"Option 1 Val\",\n" +
            "                    \"label\": \"radioPairColumn 0\",\n" +
            "                    \"defaultScore\": 0,\n" +
            "                    \"type\": \"radioPairColumn\",\n" +
            "                    \"parentId\": \"formData-section_0-component_2\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"radioPairColumn_0\",\n" +
            "                    \"id\": \"formData-section_0-component_2-optionItem_0\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"value\": \"Option 2 Val\",\n" +
            "                    \"label\": \"radioPairColumn 1\",\n" +
            "                    \"defaultScore\": 1,\n" +
            "                    \"type\": \"radioPairColumn\",\n" +
            "                    \"parentId\": \"formData-section_0-component_2\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"radioPairColumn_1\",\n" +
            "                    \"id\": \"formData-section_0-component_2-optionItem_1\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"value\": \"Option 3 Val\",\n" +
            "                    \"label\": \"radioPairColumn 3\",\n" +
            "                    \"defaultScore\": 2,\n" +
            "                    \"type\": \"radioPairColumn\",\n" +
            "                    \"parentId\": \"formData-section_0-component_2\",\n" +
            "                    \"category\": \"optionItem\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"name\": \"radioPairColumn_3\",\n" +
            "                    \"id\": \"formData-section_0-component_2-optionItem_3\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"colPrototype\": {\n" +
            "                \"value\": \"\",\n" +
            "                \"label\": \"\",\n" +
            "                \"defaultScore\": 0,\n" +
            "                \"type\": \"radioPairColumn\"\n" +
            "            }\n" +
            "        },\n" +
            "        \"settings\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"radio_pair 2\",\n" +
            "        \"name\": \"radio_pair_2\",\n" +
            "        \"id\": \"formData-section_0-component_2\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"childNum\": 4,\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0,\n" +
            "        \"radio1_text\": \"Neg\",\n" +
            "        \"radio2_text\": \"Pos\",\n" +
            "        \"radio1_val\": \"0\",\n" +
            "        \"radio2_val\": \"1\",\n" +
            "        \"labelPlacement\": \"after\",\n" +
            "        \"score\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Number\",\n" +
            "        \"icon\": \"fa fa-hashtag\",\n" +
            "        \"type\": \"number\",\n" +
            "        \"elementType\": \"input\",\n" +
            "        \"settings\": 1,\n" +
            "        \"model\": 0,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"number 5\",\n" +
            "        \"name\": \"number_5\",\n" +
            "        \"id\": \"formData-section_0-component_5\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0,\n" +
            "        \"sectionScore\": true,\n" +
            "        \"score\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Problems\",\n" +
            "        \"icon\": \"fa fa-medkit\",\n" +
            "        \"type\": \"problems\",\n" +
            "        \"hasMultipleValues\": true,\n" +
            "        \"options\": {\n" +
            "            \"text\": \"\",\n" +
            "            \"status\": \"\",\n" +
            "            \"showProblemCode\": false,\n" +
            "            \"prototype\": [\n" +
            "                {\n" +
            "                    \"title\": \"Dx\",\n" +
            "                    \"name\": \"destination\",\n" +
            "                    \"model\": null,\n" +
            "                    \"colClass\": 4\n" +
            "                },\n" +
            "                {\n" +
            "                    \"title\": \"Code\",\n" +
            "                    \"name\": \"code\",\n" +
            "                    \"model\": null,\n" +
            "                    \"colClass\": 3\n" +
            "                },\n" +
            "                {\n" +
            "                    \"title\": \"Status\",\n" +
            "                    \"name\": \"status\",\n" +
            "                    \"model\": null,\n" +
            "                    \"colClass\": 3\n" +
            "                }\n" +
            "            ],\n" +
            "            \"rows\": [\n" +
            "                [\n" +
            "                    {\n" +
            "                        \"title\": \"Dx\",\n" +
            "                        \"name\": \"destination\",\n" +
            "                        \"model\": null,\n" +
            "                        \"colClass\": 4\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"title\": \"Code\",\n" +
            "                        \"name\": \"code\",\n" +
            "                        \"model\": null,\n" +
            "                        \"colClass\": 3\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"title\": \"Status\",\n" +
            "                        \"name\": \"status\",\n" +
            "                        \"model\": null,\n" +
            "                        \"colClass\": 3\n" +
            "                    }\n" +
            "                ]\n" +
            "            ]\n" +
            "        },\n" +
            "        \"remote\": \"ccm/get_health_conditions_icds.json?keyword=\",\n" +
            "        \"settings\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"problems 8\",\n" +
            "        \"name\": \"problems_8\",\n" +
            "        \"id\": \"formData-section_0-component_8\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"childNum\": 0,\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0\n" +
            "    },\n" +
            "    {\n" +
            "        \"title\": \"Input Table\",\n" +
            "        \"icon\": \"fa fa-home\",\n" +
            "        \"type\": \"input_table\",\n" +
            "        \"hasMultipleValues\": true,\n" +
            "        \"options\": {\n" +
            "            \"excludedTypes\": [\n" +
            "                \"radio\",\n" +
            "                \"content\",\n" +
            "                \"label\",\n" +
            "                \"select_box\"\n" +
            "            ],\n" +
            "            \"colPrototype\": {\n" +
            "                \"key\": \"\",\n" +
            "                \"title\": \"\",\n" +
            "                \"model\": null,\n" +
            "                \"type\": \"tableColumn\",\n" +
            "                \"default\": \"\",\n" +
            "                \"input_type\": \"\",\n" +
            "                \"component\": null,\n" +
            "                \"category\": \"tableCol\"\n" +
            "            },\n" +
            "            \"cols\": [\n" +
            "                {\n" +
            "                    \"key\": \"title_1\",\n" +
            "                    \"title\": \"Title 1\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"tableColumn\",\n" +
            "                    \"default\": \"\",\n" +
            "                    \"input_type\": \"checkbox\",\n" +
            "                    \"component\": {\n" +
            "                        \"title\": \"Check Box\",\n" +
            "                        \"icon\": \"fa fa-check-square\",\n" +
            "                        \"type\": \"checkbox\",\n" +
            "                        \"limit\": 5,\n" +
            "                        \"hasMultipleValues\": true,\n" +
            "                        \"optionType\": \"optionsList\",\n" +
            "                        \"layout\": \"horizontal\",\n" +
            "                        \"elementType\": \"checkbox\",\n" +
            "                        \"options\": {\n" +
            "                            \"prototype\": {\n" +
            "                                \"default\": false,\n" +
            "                                \"textboxVal\": \"\",\n" +
            "                                \"text\": \"\",\n" +
            "                                \"label\": \"\",\n" +
            "                                \"value\": \"\",\n" +
            "                                \"keyword\": \"\",\n" +
            "                                \"helptxt\": \"\",\n" +
            "                                \"textbox\": false,\n" +
            "                                \"id\": \"\",\n" +
            "                                \"model\": false\n" +
            "                            },\n" +
            "                            \"optionsList\": [\n" +
            "                                {\n" +
            "                                    \"default\": false,\n" +
            "                                    \"textboxVal\": \"\",\n" +
            "                                    \"text\": \"Option1\",\n" +
            "                                    \"label\": \"optionsList 0\",\n" +
            "                                    \"value\": \"option1\",\n" +
            "                                    \"keyword\": \"first_input_key\",\n" +
            "                                    \"helptxt\": \"\",\n" +
            "                                    \"textbox\": false,\n" +
            "                                    \"id\": \"formData-optionItem_0\",\n" +
            "                                    \"model\": false,\n" +
            "                                    \"type\": \"optionsList\",\n" +
            "                                    \"parentId\": \"formData\",\n" +
            "                                    \"category\": \"optionItem\",\n" +
            "                                    \"parent_category\": \"formData\",\n" +
            "                                    \"name\": \"optionsList_0\",\n" +
            "                                    \"defaultScore\": 2\n" +
            "                                }\n" +
            "                            ]\n" +
            "                        },\n" +
            "                        \"settings\": 1,\n" +
            "                        \"childNum\": 0\n" +
            "                    },\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableColumn 0\",\n" +
            "                    \"name\": \"tableColumn_0\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_0\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"key\": \"title_2\",\n" +
            "                    \"title\": \"Title 2\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"tableColumn\",\n" +
            "                    \"default\": \"\",\n" +
            "                    \"input_type\": \"radio\",\n" +
            "                    \"component\": {\n" +
            "                        \"title\": \"Radio\",\n" +
            "                        \"icon\": \"fa fa-dot-circle-o\",\n" +
            "                        \"type\": \"radio\",\n" +
            "                        \"limit\": 5,\n" +
            "                        \"layout\": \"horizontal\",\n" +
            "                        \"elementType\": \"radio\",\n" +
            "                        \"model\": \"\",\n" +
            "                        \"hasMultipleValues\": true,\n" +
            "                        \"options\": {\n" +
            "                            \"optionsList\": [],\n" +
            "                            \"prototype\": {\n" +
            "                                \"default\": false,\n" +
            "                                \"text\": \"\",\n" +
            "                                \"value\": \"\",\n" +
            "                                \"keyword\": \"\",\n" +
            "                                \"helptxt\": \"\",\n" +
            "                                \"textbox\": false\n" +
            "                            }\n" +
            "                        },\n" +
            "                        \"settings\": 1\n" +
            "                    },\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableColumn 1\",\n" +
            "                    \"name\": \"tableColumn_1\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_1\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"key\": \"num\",\n" +
            "                    \"title\": \"num\",\n" +
            "                    \"model\": null,\n" +
            "                    \"type\": \"tableColumn\",\n" +
            "                    \"default\": null,\n" +
            "                    \"input_type\": \"number\",\n" +
            "                    \"component\": {\n" +
            "                        \"title\": \"Number\",\n" +
            "                        \"icon\": \"fa fa-hashtag\",\n" +
            "                        \"type\": \"number\",\n" +
            "                        \"elementType\": \"input\",\n" +
            "                        \"settings\": 1,\n" +
            "                        \"model\": null\n" +
            "                    },\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableColumn 3\",\n" +
            "                    \"name\": \"tableColumn_3\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_3\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"rowPrototype\": {\n" +
            "                \"type\": \"tableRow\",\n" +
            "                \"category\": \"tableRow\",\n" +
            "                \"cols\": [\n" +
            "                    {\n" +
            "                        \"key\": \"title_1\",\n" +
            "                        \"title\": \"Title 1\",\n" +
            "                        \"model\": null,\n" +
            "                        \"type\": \"tableColumn\",\n" +
            "                        \"default\": \"\",\n" +
            "                        \"input_type\": \"checkbox\",\n" +
            "                        \"component\": {\n" +
            "                            \"title\": \"Check Box\",\n" +
            "                            \"icon\": \"fa fa-check-square\",\n" +
            "                            \"type\": \"checkbox\",\n" +
            "                            \"limit\": 5,\n" +
            "                            \"hasMultipleValues\": true,\n" +
            "                            \"optionType\": \"optionsList\",\n" +
            "                            \"layout\": \"horizontal\",\n" +
            "                            \"elementType\": \"checkbox\",\n" +
            "                            \"options\": {\n" +
            "                                \"prototype\": {\n" +
            "                                    \"default\": false,\n" +
            "                                    \"textboxVal\": \"\",\n" +
            "                                    \"text\": \"\",\n" +
            "                                    \"label\": \"\",\n" +
            "                                    \"value\": \"\",\n" +
            "                                    \"keyword\": \"\",\n" +
            "                                    \"helptxt\": \"\",\n" +
            "                                    \"textbox\": false,\n" +
            "                                    \"id\": \"\",\n" +
            "                                    \"model\": false\n" +
            "                                },\n" +
            "                                \"optionsList\": [\n" +
            "                                    {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"textboxVal\": \"\",\n" +
            "                                        \"text\": \"Option1\",\n" +
            "                                        \"label\": \"optionsList 0\",\n" +
            "                                        \"value\": \"option1\",\n" +
            "                                        \"keyword\": \"first_input_key\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false,\n" +
            "                                        \"id\": \"formData-optionItem_0\",\n" +
            "                                        \"model\": false,\n" +
            "                                        \"type\": \"optionsList\",\n" +
            "                                        \"parentId\": \"formData\",\n" +
            "                                        \"category\": \"optionItem\",\n" +
            "                                        \"parent_category\": \"formData\",\n" +
            "                                        \"name\": \"optionsList_0\",\n" +
            "                                        \"defaultScore\": 2\n" +
            "                                    }\n" +
            "                                ]\n" +
            "                            },\n" +
            "                            \"settings\": 1,\n" +
            "                            \"childNum\": 0\n" +
            "                        },\n" +
            "                        \"category\": \"component\",\n" +
            "                        \"parentId\": \"formData-section_0-component_9\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"label\": \"tableColumn 0\",\n" +
            "                        \"name\": \"tableColumn_0\",\n" +
            "                        \"id\": \"formData-section_0-component_9-component_0\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"key\": \"title_2\",\n" +
            "                        \"title\": \"Title 2\",\n" +
            "                        \"model\": null,\n" +
            "                        \"type\": \"tableColumn\",\n" +
            "                        \"default\": \"\",\n" +
            "                        \"input_type\": \"radio\",\n" +
            "                        \"component\": {\n" +
            "                            \"title\": \"Radio\",\n" +
            "                            \"icon\": \"fa fa-dot-circle-o\",\n" +
            "                            \"type\": \"radio\",\n" +
            "                            \"limit\": 5,\n" +
            "                            \"layout\": \"horizontal\",\n" +
            "                            \"elementType\": \"radio\",\n" +
            "                            \"model\": \"\",\n" +
            "                            \"hasMultipleValues\": true,\n" +
            "                            \"options\": {\n" +
            "                                \"optionsList\": [],\n" +
            "                                \"prototype\": {\n" +
            "                                    \"default\": false,\n" +
            "                                    \"text\": \"\",\n" +
            "                                    \"value\": \"\",\n" +
            "                                    \"keyword\": \"\",\n" +
            "                                    \"helptxt\": \"\",\n" +
            "                                    \"textbox\": false\n" +
            "                                }\n" +
            "                            },\n" +
            "                            \"settings\": 1\n" +
            "                        },\n" +
            "                        \"category\": \"component\",\n" +
            "                        \"parentId\": \"formData-section_0-component_9\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"label\": \"tableColumn 1\",\n" +
            "                        \"name\": \"tableColumn_1\",\n" +
            "                        \"id\": \"formData-section_0-component_9-component_1\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"key\": \"num\",\n" +
            "                        \"title\": \"num\",\n" +
            "                        \"model\": null,\n" +
            "                        \"type\": \"tableColumn\",\n" +
            "                        \"default\": null,\n" +
            "                        \"input_type\": \"number\",\n" +
            "                        \"component\": {\n" +
            "                            \"title\": \"Number\",\n" +
            "                            \"icon\": \"fa fa-hashtag\",\n" +
            "                            \"type\": \"number\",\n" +
            "                            \"elementType\": \"input\",\n" +
            "                            \"settings\": 1,\n" +
            "                            \"model\": null\n" +
            "                        },\n" +
            "                        \"category\": \"component\",\n" +
            "                        \"parentId\": \"formData-section_0-component_9\",\n" +
            "                        \"parent_category\": \"component\",\n" +
            "                        \"label\": \"tableColumn 3\",\n" +
            "                        \"name\": \"tableColumn_3\",\n" +
            "                        \"id\": \"formData-section_0-component_9-component_3\",\n" +
            "                        \"sectionId\": \"formData-section_0\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"rows\": [\n" +
            "                {\n" +
            "                    \"type\": \"tableRow\",\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"cols\": [\n" +
            "                        {\n" +
            "                            \"key\": \"title_1\",\n" +
            "                            \"title\": \"Title 1\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"checkbox\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Check Box\",\n" +
            "                                \"icon\": \"fa fa-check-square\",\n" +
            "                                \"type\": \"checkbox\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"optionType\": \"optionsList\",\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"checkbox\",\n" +
            "                                \"options\": {\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"textboxVal\": \"\",\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"label\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false,\n" +
            "                                        \"id\": \"\",\n" +
            "                                        \"model\": false\n" +
            "                                    },\n" +
            "                                    \"optionsList\": [\n" +
            "                                        {\n" +
            "                                            \"default\": false,\n" +
            "                                            \"textboxVal\": \"\",\n" +
            "                                            \"text\": \"Option1\",\n" +
            "                                            \"label\": \"optionsList 0\",\n" +
            "                                            \"value\": \"option1\",\n" +
            "                                            \"keyword\": \"first_input_key\",\n" +
            "                                            \"helptxt\": \"\",\n" +
            "                                            \"textbox\": false,\n" +
            "                                            \"id\": \"formData-optionItem_0\",\n" +
            "                                            \"model\": false,\n" +
            "                                            \"type\": \"optionsList\",\n" +
            "                                            \"parentId\": \"formData\",\n" +
            "                                            \"category\": \"optionItem\",\n" +
            "                                            \"parent_category\": \"formData\",\n" +
            "                                            \"name\": \"optionsList_0\",\n" +
            "                                            \"defaultScore\": 2\n" +
            "                                        }\n" +
            "                                    ]\n" +
            "                                },\n" +
            "                                \"settings\": 1,\n" +
            "                                \"childNum\": 0\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 0\",\n" +
            "                            \"name\": \"tableColumn_0\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_0\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_8\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"title_2\",\n" +
            "                            \"title\": \"Title 2\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"radio\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Radio\",\n" +
            "                                \"icon\": \"fa fa-dot-circle-o\",\n" +
            "                                \"type\": \"radio\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"radio\",\n" +
            "                                \"model\": \"\",\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"options\": {\n" +
            "                                    \"optionsList\": [],\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false\n" +
            "                                    }\n" +
            "                                },\n" +
            "                                \"settings\": 1\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 1\",\n" +
            "                            \"name\": \"tableColumn_1\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_1\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_8\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"num\",\n" +
            "                            \"title\": \"num\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": null,\n" +
            "                            \"input_type\": \"number\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Number\",\n" +
            "                                \"icon\": \"fa fa-hashtag\",\n" +
            "                                \"type\": \"number\",\n" +
            "                                \"elementType\": \"input\",\n" +
            "                                \"settings\": 1,\n" +
            "                                \"model\": null\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 3\",\n" +
            "                            \"name\": \"tableColumn_3\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_3\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_8\"\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableRow 8\",\n" +
            "                    \"name\": \"tableRow_8\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_8\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"type\": \"tableRow\",\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"cols\": [\n" +
            "                        {\n" +
            "                            \"key\": \"title_1\",\n" +
            "                            \"title\": \"Title 1\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"checkbox\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Check Box\",\n" +
            "                                \"icon\": \"fa fa-check-square\",\n" +
            "                                \"type\": \"checkbox\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"optionType\": \"optionsList\",\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"checkbox\",\n" +
            "                                \"options\": {\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"textboxVal\": \"\",\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"label\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false,\n" +
            "                                        \"id\": \"\",\n" +
            "                                        \"model\": false\n" +
            "                                    },\n" +
            "                                    \"optionsList\": [\n" +
            "                                        {\n" +
            "                                            \"default\": false,\n" +
            "                                            \"textboxVal\": \"\",\n" +
            "                                            \"text\": \"Option1\",\n" +
            "                                            \"label\": \"optionsList 0\",\n" +
            "                                            \"value\": \"option1\",\n" +
            "                                            \"keyword\": \"first_input_key\",\n" +
            "                                            \"helptxt\": \"\",\n" +
            "                                            \"textbox\": false,\n" +
            "                                            \"id\": \"formData-optionItem_0\",\n" +
            "                                            \"model\": false,\n" +
            "                                            \"type\": \"optionsList\",\n" +
            "                                            \"parentId\": \"formData\",\n" +
            "                                            \"category\": \"optionItem\",\n" +
            "                                            \"parent_category\": \"formData\",\n" +
            "                                            \"name\": \"optionsList_0\",\n" +
            "                                            \"defaultScore\": 2\n" +
            "                                        }\n" +
            "                                    ]\n" +
            "                                },\n" +
            "                                \"settings\": 1,\n" +
            "                                \"childNum\": 0\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 0\",\n" +
            "                            \"name\": \"tableColumn_0\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_0\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_9\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"title_2\",\n" +
            "                            \"title\": \"Title 2\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"radio\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Radio\",\n" +
            "                                \"icon\": \"fa fa-dot-circle-o\",\n" +
            "                                \"type\": \"radio\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"radio\",\n" +
            "                                \"model\": \"\",\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"options\": {\n" +
            "                                    \"optionsList\": [],\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false\n" +
            "                                    }\n" +
            "                                },\n" +
            "                                \"settings\": 1\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 1\",\n" +
            "                            \"name\": \"tableColumn_1\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_1\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_9\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"num\",\n" +
            "                            \"title\": \"num\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": null,\n" +
            "                            \"input_type\": \"number\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Number\",\n" +
            "                                \"icon\": \"fa fa-hashtag\",\n" +
            "                                \"type\": \"number\",\n" +
            "                                \"elementType\": \"input\",\n" +
            "                                \"settings\": 1,\n" +
            "                                \"model\": null\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 3\",\n" +
            "                            \"name\": \"tableColumn_3\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_3\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_9\"\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableRow 9\",\n" +
            "                    \"name\": \"tableRow_9\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_9\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"type\": \"tableRow\",\n" +
            "                    \"category\": \"component\",\n" +
            "                    \"cols\": [\n" +
            "                        {\n" +
            "                            \"key\": \"title_1\",\n" +
            "                            \"title\": \"Title 1\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"checkbox\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Check Box\",\n" +
            "                                \"icon\": \"fa fa-check-square\",\n" +
            "                                \"type\": \"checkbox\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"optionType\": \"optionsList\",\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"checkbox\",\n" +
            "                                \"options\": {\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"textboxVal\": \"\",\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"label\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false,\n" +
            "                                        \"id\": \"\",\n" +
            "                                        \"model\": false\n" +
            "                                    },\n" +
            "                                    \"optionsList\": [\n" +
            "                                        {\n" +
            "                                            \"default\": false,\n" +
            "                                            \"textboxVal\": \"\",\n" +
            "                                            \"text\": \"Option1\",\n" +
            "                                            \"label\": \"optionsList 0\",\n" +
            "                                            \"value\": \"option1\",\n" +
            "                                            \"keyword\": \"first_input_key\",\n" +
            "                                            \"helptxt\": \"\",\n" +
            "                                            \"textbox\": false,\n" +
            "                                            \"id\": \"formData-optionItem_0\",\n" +
            "                                            \"model\": false,\n" +
            "                                            \"type\": \"optionsList\",\n" +
            "                                            \"parentId\": \"formData\",\n" +
            "                                            \"category\": \"optionItem\",\n" +
            "                                            \"parent_category\": \"formData\",\n" +
            "                                            \"name\": \"optionsList_0\",\n" +
            "                                            \"defaultScore\": 2\n" +
            "                                        }\n" +
            "                                    ]\n" +
            "                                },\n" +
            "                                \"settings\": 1,\n" +
            "                                \"childNum\": 0\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 0\",\n" +
            "                            \"name\": \"tableColumn_0\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_0\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_10\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"title_2\",\n" +
            "                            \"title\": \"Title 2\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": \"\",\n" +
            "                            \"input_type\": \"radio\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Radio\",\n" +
            "                                \"icon\": \"fa fa-dot-circle-o\",\n" +
            "                                \"type\": \"radio\",\n" +
            "                                \"limit\": 5,\n" +
            "                                \"layout\": \"horizontal\",\n" +
            "                                \"elementType\": \"radio\",\n" +
            "                                \"model\": \"\",\n" +
            "                                \"hasMultipleValues\": true,\n" +
            "                                \"options\": {\n" +
            "                                    \"optionsList\": [],\n" +
            "                                    \"prototype\": {\n" +
            "                                        \"default\": false,\n" +
            "                                        \"text\": \"\",\n" +
            "                                        \"value\": \"\",\n" +
            "                                        \"keyword\": \"\",\n" +
            "                                        \"helptxt\": \"\",\n" +
            "                                        \"textbox\": false\n" +
            "                                    }\n" +
            "                                },\n" +
            "                                \"settings\": 1\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 1\",\n" +
            "                            \"name\": \"tableColumn_1\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_1\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_10\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"key\": \"num\",\n" +
            "                            \"title\": \"num\",\n" +
            "                            \"model\": null,\n" +
            "                            \"type\": \"tableColumn\",\n" +
            "                            \"default\": null,\n" +
            "                            \"input_type\": \"number\",\n" +
            "                            \"component\": {\n" +
            "                                \"title\": \"Number\",\n" +
            "                                \"icon\": \"fa fa-hashtag\",\n" +
            "                                \"type\": \"number\",\n" +
            "                                \"elementType\": \"input\",\n" +
            "                                \"settings\": 1,\n" +
            "                                \"model\": null\n" +
            "                            },\n" +
            "                            \"category\": \"component\",\n" +
            "                            \"parentId\": \"formData-section_0-component_9\",\n" +
            "                            \"parent_category\": \"component\",\n" +
            "                            \"label\": \"tableColumn 3\",\n" +
            "                            \"name\": \"tableColumn_3\",\n" +
            "                            \"id\": \"formData-section_0-component_9-component_3\",\n" +
            "                            \"sectionId\": \"formData-section_0\",\n" +
            "                            \"rowId\": \"formData-section_0-component_9-component_10\"\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"parentId\": \"formData-section_0-component_9\",\n" +
            "                    \"parent_category\": \"component\",\n" +
            "                    \"label\": \"tableRow 10\",\n" +
            "                    \"name\": \"tableRow_10\",\n" +
            "                    \"id\": \"formData-section_0-component_9-component_10\",\n" +
            "                    \"sectionId\": \"formData-section_0\"\n" +
            "                }\n" +
            "            ]\n" +
            "        },\n" +
            "        \"settings\": 1,\n" +
            "        \"parentId\": \"formData-section_0\",\n" +
            "        \"category\": \"component\",\n" +
            "        \"parent_category\": \"section\",\n" +
            "        \"label\": \"input_table 9\",\n" +
            "        \"name\": \"input_table_9\",\n" +
            "        \"id\": \"formData-section_0-component_9\",\n" +
            "        \"sectionId\": \"formData-section_0\",\n" +
            "        \"childNum\": 10,\n" +
            "        \"cols\": 12,\n" +
            "        \"description\": \"\",\n" +
            "        \"placeholder\": \"\",\n" +
            "        \"required\": 0\n" +
            "    }\n" +
            "]";

    /**
     * Factory for the fragment. It sets no arguments Bundle, and nothing in the class reads
     * getArguments, so the content of the form depends only on ELEMENTS_JSON. Every instance
     * created here therefore shows the same seven elements.
     */
    public static TempDynamicFormFragment newInstance() {
        // Uses the implicit no-argument constructor. Android recreates fragments through that same
        // constructor after a configuration change or process restore. Because no arguments are
        // involved, a recreated instance rebuilds an identical form from ELEMENTS_JSON in
        // onViewCreated.
        TempDynamicFormFragment fragment = new TempDynamicFormFragment();
        // Returns the new instance without adding it to any fragment manager; the caller is
        // responsible for the transaction that shows it.
        return fragment;
    }


    /**
     * Adds nothing beyond the superclass. This class never reads savedInstanceState here or
     * elsewhere, so restoring values the user had entered before recreation is left to the views,
     * FormBuilder or BaseFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the superclass chain intact. Android fragments must reach Fragment.onCreate
        // through super calls, or the framework throws SuperNotCalledException when the fragment
        // is created.
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the screen and creates the AQuery helper, but builds no form views itself. Button
     * wiring and FormBuilder setup wait for onViewCreated, which the framework calls with the view
     * returned here. That split also means every view lookup made through mAQuery runs after
     * inflation is complete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. With true, inflate would return container instead, and the fragment manager
        // would then try to add a view that already has a parent. container is still passed so
        // that the root's layout parameters are resolved against it.
        View view = inflater.inflate(R.layout.fragment_temp_dynamic_form, container, false);
        // The AQuery helper is built with both the activity and the inflated root view, so later
        // id lookups for the buttons and the dynamic container go through this fragment's layout.
        // It is stored in the inherited mAQuery field before onViewCreated runs, which uses it
        // immediately and would fail on a null value.
        mAQuery = new AQuery(getActivity(), view);

        // The root returned here is the view the framework passes to onViewCreated and later
        // returns from getView.
        return view;
    }

    /**
     * Builds the form. It must run after the layout is inflated and mAQuery is set, which is why
     * onViewCreated calls it last. The steps are: find the container, create a FormBuilder bound
     * to this fragment and that container, parse ELEMENTS_JSON, pass the list to createFromData,
     * and queue isNotValidAct when FormBuilder reports edit texts. A second call would replace
     * mFormBuilder with a new builder over the same container; what happens to views built earlier
     * depends on FormBuilder.
     */
    private void initDynamicViews() {
        // Looks up R.id.ll_dynamic_views through mAQuery, so the search uses the fragment's
        // inflated root rather than the activity's whole hierarchy.
        llDynamicViewsLayout = getLinearLayout(R.id.ll_dynamic_views, mAQuery);

        // The builder receives the fragment itself as well as the container. Because the instance
        // is stored in a field, handleSaveClick later queries the same builder that created these
        // views, so its validity result and updated data refer to this form.
        mFormBuilder = new FormBuilder(this, llDynamicViewsLayout);

        // Parsing runs synchronously on the main thread during onViewCreated. For the seven
        // elements in ELEMENTS_JSON the list has size 7. Malformed JSON would surface here as an
        // exception thrown from Gson inside getElementsData, not as an empty list, because the
        // fallback there only covers a result that ListUtil.isValidList rejects.
        ArrayList<DynamicFormElementModel> elements = getElementsData();
        // When ListUtil.isValidList rejects the parsed result, this receives a fresh empty
        // ArrayList instead of the rejected value. Otherwise it receives the elements in the same
        // order they appear in ELEMENTS_JSON, from the first checkbox down to the input_table.
        mFormBuilder.createFromData(elements);
        // The follow-up step runs only when the edit-text list FormBuilder returns is accepted by
        // ListUtil.isValidList. If the builder reports no such list, isNotValidAct is never queued
        // for this form.
        if (ListUtil.isValidList(mFormBuilder.getEditextsForNuance())) {
            // isNotValidAct is handed to mUiHandler.post instead of being called inline. It
            // therefore runs as a separate posted Runnable rather than inside initDynamicViews,
            // after the builder has finished creating the form.
            mUiHandler.post(() -> {
                // isNotValidAct is inherited and takes no arguments, and the lambda captures no
                // local values. Whatever it checks is read from the fragment's state at the moment
                // the posted task runs, not at the moment it was queued.
                isNotValidAct();
            });
        }
    }

    /**
     * Parses ELEMENTS_JSON through the shared Gson instance from GsonUtil, logs the element count
     * and returns either the parsed list or a new empty list. It reads only the field, so each
     * call reparses the whole string and Gson builds a new list each time. Callers can therefore
     * modify the returned list without affecting later calls.
     */
    private ArrayList<DynamicFormElementModel> getElementsData() {
        // An anonymous TypeToken subclass captures the full generic type
        // ArrayList<DynamicFormElementModel>. Passing ArrayList.class alone would lose the element
        // type to erasure, and Gson would then fill the list with its own map objects instead of
        // DynamicFormElementModel instances, which createFromData could not use as models.
        Type dataType = new TypeToken<ArrayList<DynamicFormElementModel>>() {
        }.getType();

        // With Gson's default mapping, each top-level JSON object becomes one
        // DynamicFormElementModel matched by field name or by any @SerializedName on the model.
        // JSON keys without a matching field are ignored, and fields without a key keep their Java
        // defaults (null, 0, false). Nested parts such as options, rows and cols are filled only
        // as deep as the model's own field types describe. Malformed JSON makes fromJson throw
        // JsonSyntaxException rather than return null.
        ArrayList<DynamicFormElementModel> result = GsonUtil.getGson().fromJson(ELEMENTS_JSON, dataType);

        // Only a list accepted by ListUtil.isValidList is logged and returned. Anything else falls
        // through to the empty-list return below, so the rejected value never leaves this method.
        if (ListUtil.isValidList(result)) {
            // For the current ELEMENTS_JSON this logs a count of 7, one per top-level element: two
            // checkboxes, radio, radio_pair, number, problems and input_table. Nested option
            // items, table rows and columns are inside those elements and are not counted.
            log(TAG + "elements data count " + result.size());
            return result;
        }

        // Fallback that gives createFromData a new, empty, mutable list instead of the rejected
        // result, so initDynamicViews still creates the builder and continues with its remaining
        // steps.
        return new ArrayList<>();
    }

    /**
     * Runs after onCreateView has returned the inflated root, so mAQuery is ready. The buttons are
     * wired first and the form is built last. Both click registrations point at this fragment, and
     * onClick tells the two buttons apart by view id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lets the superclass chain finish its own handling of the new view before this class
        // starts looking up views in it.
        super.onViewCreated(view, savedInstanceState);
        // mAQuery.id selects the Save button in the inflated layout, and clicked(this) registers
        // the fragment as its click listener, so taps arrive in onClick below.
        mAQuery.id(R.id.btnSave).clicked(this);
        // Cancel shares the same listener; onClick routes it to onCustomBackPress and never
        // touches the form builder.
        mAQuery.id(R.id.btnCancel).clicked(this);

        // Called only after both listeners are attached. Because wiring and building happen in
        // this same main-thread callback, the framework cannot process a click in between. So
        // mFormBuilder is always set before handleSaveClick can run.
        initDynamicViews();
    }

    /**
     * Single dispatcher for the two buttons registered in onViewCreated: Cancel goes to
     * onCustomBackPress and Save goes to handleSaveClick. Any other view that is given this
     * fragment as its listener matches neither branch and is ignored without side effects.
     */
    @Override
    public void onClick(View view) {
        // The id is read once and compared against the two layout ids as plain ints. A view
        // without an id reports View.NO_ID (-1), so it matches neither branch.
        int id = view.getId();
        // The Cancel path leaves validation and FormBuilder untouched and delegates to the
        // inherited back handling. Nothing the user entered is read or logged on this path.
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            handleSaveClick();
        }
    }

    /**
     * Asks mFormBuilder whether the current input is valid and shows a toast with the outcome,
     * then fetches and logs the updated element list. The updated data is collected on both
     * outcomes, because the validity check only chooses the toast text and does not return early.
     */
    private void handleSaveClick() {
        // Validity is decided entirely by FormBuilder over the form it built in initDynamicViews;
        // this method adds no rules of its own.
        boolean valid = mFormBuilder.isFormDataValid();
        // The boolean only selects which message is shown; the code after the if/else runs in both
        // cases.
        if (valid) {
            // Fixed text shown when isFormDataValid returns true.
            showToast("Data Valid");
        } else {
            // Shown when isFormDataValid returns false. The message does not say which element
            // failed.
            showToast("Data Invalid");
        }

        // The list returned by getUpdatedElements has the same element type as the list parsed
        // from ELEMENTS_JSON, so the same model class describes both the builder's input and its
        // output. It is fetched regardless of the validity result above.
        ArrayList<DynamicFormElementModel> data = mFormBuilder.getUpdatedElements();
        String value = NONE;
        // The whole updated list goes to Logger.log in one call. This method does nothing further
        // with the data after logging it.
        Logger.log(data);
    }

    /**
     * Keyboard visibility callback from the inherited keyboard handling. It forwards the flag
     * unchanged, together with this layout's bottom button bar id, so the shared handleKeyboard
     * receives the container that belongs to this screen.
     */
    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {
        // The only screen-specific input is R.id.llBottomButtons. If that id is renamed in the
        // layout, this call has to change with it.
        handleKeyboard(isKeyboardShown, R.id.llBottomButtons);
    }
}
