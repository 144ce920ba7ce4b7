/*
 * Turns Behavior records into nested display configurations and writes them onto matching
 * BehaviorConfig objects. initBehaviorConfig first sorts each behavior's sub-actions by numeric
 * index and maps behaviors by id. It then calls initMainAction for each config whose behavior id
 * matches, keeping the result both as a list and as JSON. initMainAction picks one private builder
 * from the first recognised sub-action input type, for the behavior itself and for each related
 * behavior. Each builder makes Actions, each an ordered chain of ActionSteps, wraps them in one
 * SubBehaviorConfig with icon, colour and copied group fields, and appends it to the config being
 * built.
 */
package com.valnetec.android.sco.utils;

import android.graphics.Color;

import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.entity.Action;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.Behavior;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubBehaviorConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BehaviorUtils {

	// 通用资源类型
	public static String COMMON_RESTYPE = "virtual";
	
	/**
	 * Updates the given configs in place and returns nothing. The behaviors must be sorted before
	 * initMainAction runs, because its first matching sub-action decides which builder is used.
	 */
	public static void initBehaviorConfig(List<Behavior> behaviors,List<BehaviorConfig> behaviorConfigs){
		
		Map<String,Behavior> behaviorMap = new HashMap<String,Behavior>();
		for(Behavior behavior : behaviors){
			
			//对动作进行排序
			Collections.sort(behavior.getActions(), new Comparator<SubAction>() {
			            @Override
			            public int compare(SubAction lhs, SubAction rhs) {
			            	// A blank index sorts before any non-blank one, and two blanks compare
			            	// equal. For example, indexes [" ", "2", "10"] stay in that order.
			            	boolean lhsBlank = StringUtils.isBlank(lhs.getIndex());
			            	boolean rhsBlank = StringUtils.isBlank(rhs.getIndex());
			            	if(lhsBlank || rhsBlank){
			            		return lhsBlank == rhsBlank ? 0 : (lhsBlank ? -1 : 1);
			            	}
			            	// Non-blank indexes are compared as numbers, so "2" comes before "10",
			            	// which a string comparison would reverse. An index that is not
			            	// numeric throws NumberFormatException and stops the whole
			            	// initialisation.
			            	return Double.compare(Double.valueOf(lhs.getIndex()), Double.valueOf(rhs.getIndex()));
			            }
			        });
			
			// If two behaviors share an id, the later one replaces the earlier in this map, so
			// related-behavior lookups see only the last.
			behaviorMap.put(behavior.get_id(), behavior);
		}
			
		// Every config is checked against every behavior. A config with no matching behavior keeps
		// its previous sub configs and JSON. If several behaviors share the id, each match
		// overwrites the config and the last one wins.
		for(BehaviorConfig behaviorConfig : behaviorConfigs){
			for(Behavior behavior : behaviors){
				
				if(behavior.get_id().equals(behaviorConfig.getBehaviorId())){
						
					// behaviorMap is passed on so related behavior ids can be resolved to their
					// already sorted Behavior objects.
					BehaviorConfig newBehaviorConfig = initMainAction(behavior,behaviorMap);
					behaviorConfig.setSubBehaviorConfigs(newBehaviorConfig.getSubBehaviorConfigs());
					// The JSON is built from the list as it is at this point. Later changes to the
					// sub-config list are not written back into this string.
					behaviorConfig.setConfig(GsonUtil.toJson(newBehaviorConfig.getSubBehaviorConfigs()));
				}
			}
		}
	}
	
	/**
	 * Returns a new BehaviorConfig holding only the id, the name and the sub configs the builders
	 * append. The order of that list follows the order in which builders are called below.
	 */
	public static BehaviorConfig initMainAction(Behavior behavior,Map<String,Behavior> behaviorMap){
		
		BehaviorConfig behaviorConfig = new BehaviorConfig();
		behaviorConfig.setBehaviorId(behavior.get_id());
		behaviorConfig.setBehaviorName(behavior.getName());
		
		// Scans the sorted sub-actions. The first one whose input type is one of the five handled
		// codes decides the builder, and the loop then ends. Sub-actions of other types are
		// skipped, and if none matches, the behavior itself adds no sub config.
		for(SubAction subAction : behavior.getActions()){
			
			//查修
			if(subAction.getInputType().equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())){
				
				//自动呼修
				if(behavior.getSubActionByInputType(ActionEnum.ACT_AUTO_MAINTENANCE.getCode()) != null){
					// The auto-maintenance sub config is appended before the service one, so the
					// list for this behavior becomes [auto-maintenance, service].
					addAutoMaintenanceBehaviorConfig(behaviorConfig, behavior);
				}
				addMainSubBehaviorConfig(behaviorConfig,behavior);
				break;
			}
			//采集
			else if(subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())){
				addCollectBehaviorConfig(behaviorConfig,behavior);
				break;
			}
			//自动呼修		
			else if(subAction.getInputType().equals(ActionEnum.ACT_AUTO_MAINTENANCE.getCode())){
				
				// If a service sub-action also exists anywhere in the list, this sub-action is
				// passed over so the service branch can add both configs once. For example,
				// actions [auto, service] skip the auto step, then the service branch adds
				// auto-maintenance followed by service.
				SubAction serviceAction = behavior.getSubActionByInputType(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
				if(serviceAction != null){
					// 查修动作会一并处理自动呼修
					continue;
				}else{
					// Without a service sub-action, only the auto-maintenance sub config is added.
					addAutoMaintenanceBehaviorConfig(behaviorConfig, behavior);
				}
				break;
			}
			//添加
			else if(subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_ADD.getCode())){
				
				addPropertyAddbehaviorConfig(behaviorConfig,behavior);
				break;
			}
			//一键处置
			else if(subAction.getInputType().equals(ActionEnum.ACT_ONE_KEY_HANDLE.getCode())){
				
				addOnKeyHandleBehaviorConfig(behaviorConfig,behavior);
				break;
			}
		}	
		
		// Each related id adds at most one sub config after the behavior's own ones. Ids not
		// present in behaviorMap are ignored, and a repeated id adds its sub config again.
		if(behavior.getRelatedBehavior() != null){
			for(String relatedId : behavior.getRelatedBehavior()){
				Behavior relatedBehavior = behaviorMap.get(relatedId);
				if(relatedBehavior != null){
					// Unlike the main path, a service type here does not add auto-maintenance, and
					// auto-maintenance is not deferred to a later service entry. For example,
					// related actions [auto, service] produce only an auto-maintenance config.
					for(SubAction subAction : relatedBehavior.getActions()){
						
						if(subAction.getInputType().equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())){
							
							addMainSubBehaviorConfig(behaviorConfig,relatedBehavior);
							break;
						}
						//采集
						else if(subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())){
							addCollectBehaviorConfig(behaviorConfig,relatedBehavior);
							break;
						}
						else if(subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_ADD.getCode())){
							addPropertyAddbehaviorConfig(behaviorConfig,relatedBehavior);
							break;
						}
						//自动呼修		
						else if(subAction.getInputType().equals(ActionEnum.ACT_AUTO_MAINTENANCE.getCode())){
							
							addAutoMaintenanceBehaviorConfig(behaviorConfig, relatedBehavior);
							break;
						}
						//一键处置
						else if(subAction.getInputType().equals(ActionEnum.ACT_ONE_KEY_HANDLE.getCode())){
							
							addOnKeyHandleBehaviorConfig(behaviorConfig,relatedBehavior);
							break;
						}
						
					}
				}
			}
		}
		
		return behaviorConfig;
	}
	
	/**
	 * Builds three entry paths: map click, resource-mark click and icon click. Each path ends in a
	 * property-add step that carries the behavior's full sub-action list.
	 */
	private static void addPropertyAddbehaviorConfig(BehaviorConfig behaviorConfig,Behavior behavior){
		
		List<SubAction> actionConfigs = behavior.getActions();	
		
		Action clickMapAction = new Action();
		ActionStep clickMapStep1 = new ActionStep();
		clickMapStep1.setActionStepId(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setActionStepName(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setSort(1);
		clickMapAction.addActionStep(clickMapStep1);
		
		ActionStep clickMapStep2 = new ActionStep();
		// Sort is computed from the current step count. With one step already added, this gives 2,
		// and the next step gets 3.
		clickMapStep2.setSort(clickMapAction.getActionSteps().size() + 1);
		clickMapStep2.setActionStepId(ActionEnum.ACT_SELECT_COMMON_RESTYPE.getCode());
		clickMapStep2.setActionStepName(ActionEnum.ACT_SELECT_COMMON_RESTYPE.getCode());
		clickMapAction.addActionStep(clickMapStep2);
		
		ActionStep clickMapStep3 = new ActionStep();
		clickMapStep3.setSort(clickMapAction.getActionSteps().size() + 1);
		clickMapStep3.setActionStepId(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickMapStep3.setActionStepName(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickMapStep3.setSubActions(actionConfigs);
		
		clickMapAction.addActionStep(clickMapStep3);
		
		// The steps of this action get fixed sorts 1 and 2 and are added only after both are
		// built. The order of the addActionStep calls, not the sort value, sets the list order.
		Action clickResourceAction = new Action();
		ActionStep clickResourceStep1 = new ActionStep();
		clickResourceStep1.setSort(1);
		clickResourceStep1.setActionStepId(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
		clickResourceStep1.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());

		ActionStep clickResourceStep2 = new ActionStep();
		clickResourceStep2.setSort(2);
		clickResourceStep2.setActionStepId(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickResourceStep2.setActionStepName(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickResourceStep2.setSubActions(actionConfigs);
		
		clickResourceAction.addActionStep(clickResourceStep1);
		clickResourceAction.addActionStep(clickResourceStep2);
		
		
		Action clickIconAction = new Action();
		ActionStep clickIcionStep1 = new ActionStep();
		clickIcionStep1.setSort(1);
		clickIcionStep1.setActionStepId(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIcionStep1.setActionStepName(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIconAction.addActionStep(clickIcionStep1);
		
		// Only the first sub-action whose type is search scope or navigation becomes the icon
		// path's second step. Its input type is used as the step id and name, and it is wrapped
		// alone in a one-element list.
		for(SubAction subAction : actionConfigs){
			if(subAction.getInputType().equals(ActionEnum.ACT_SEARCH_SCOPE.getCode())
					|| subAction.getInputType().equals(ActionEnum.BEH_NAVIGATION.getCode())){
				
				ActionStep clickIcionStep3 = new ActionStep();
				clickIcionStep3.setSort(clickIconAction.getActionSteps().size() + 1);
				clickIcionStep3.setActionStepId(subAction.getInputType());
				clickIcionStep3.setActionStepName(subAction.getInputType());
				
				List<SubAction> searchScopeConfigs = new ArrayList<SubAction>();
				searchScopeConfigs.add(subAction);
				clickIcionStep3.setSubActions(searchScopeConfigs);
				
				clickIconAction.addActionStep(clickIcionStep3);
				break;
			}
		}
		
		ActionStep clickIcionStep2 = new ActionStep();
		// Sort is 3 when a search-scope or navigation step was inserted above, otherwise 2.
		clickIcionStep2.setSort(clickIconAction.getActionSteps().size() + 1);
		clickIcionStep2.setActionStepId(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickIcionStep2.setActionStepName(ActionEnum.ACT_PROPERTY_ADD.getCode());
		clickIcionStep2.setSubActions(actionConfigs);
		clickIconAction.addActionStep(clickIcionStep2);
		
		
		SubBehaviorConfig subBehaviorConfig = new SubBehaviorConfig();
		subBehaviorConfig.setSubBehaviorId(behavior.get_id());
		subBehaviorConfig.setSubBehaviorName(behavior.getName());
		
		// Actions are appended in map, resource, icon order, which is the order they appear in the
		// sub config's action list.
		subBehaviorConfig.getActions().add(clickMapAction);
		subBehaviorConfig.getActions().add(clickResourceAction);
		subBehaviorConfig.getActions().add(clickIconAction);
		
		// The icon is a one-character string. The colour defaults to magenta.
		subBehaviorConfig.setIcon(String.valueOf('\ue432'));
		subBehaviorConfig.setColor(Color.MAGENTA);
		
		// A null resource type also fails this equality check, so it gives light grey.
		if(!COMMON_RESTYPE.equals(behavior.getResourceType())){
			subBehaviorConfig.setColor(Color.LTGRAY);
		}
		
		// These five copied fields are set the same way by every builder, so each sub config
		// carries its source behavior's type, group and embedding data.
		subBehaviorConfig.setType(behavior.getType());
		subBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
		subBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
		subBehaviorConfig.setStepSort(behavior.getStepSort());
		subBehaviorConfig.setIsEmbed(behavior.getIsEmbed());
		behaviorConfig.getSubBehaviorConfigs().add(subBehaviorConfig);
		
	}
	
	
	/**
	 * Builds only map-click and icon-click paths, with no resource-mark path. Both paths go
	 * through select resource type and end in a collect step that holds the full sub-action list.
	 */
	private static void addCollectBehaviorConfig(BehaviorConfig behaviorConfig,Behavior behavior){
		
		List<SubAction> actionConfigs = behavior.getActions();	
			
		Action clickMapAction = new Action();
		ActionStep clickMapStep1 = new ActionStep();
		clickMapStep1.setActionStepId(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setActionStepName(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setSort(1);
		clickMapAction.addActionStep(clickMapStep1);
		
		ActionStep clickMapStep2 = new ActionStep();
		// The collect builder uses fixed sorts 1, 2 and 3 instead of counting steps.
		clickMapStep2.setSort(2);
		clickMapStep2.setActionStepId(ActionEnum.ACT_SELECT_RESTYPE.getCode());
		clickMapStep2.setActionStepName(ActionEnum.ACT_SELECT_RESTYPE.getCode());
		clickMapAction.addActionStep(clickMapStep2);
		
		ActionStep clickMapStep3 = new ActionStep();
		clickMapStep3.setSort(3);
		clickMapStep3.setActionStepId(ActionEnum.ACT_PROPERTY_COLLECT.getCode());
		clickMapStep3.setActionStepName(ActionEnum.ACT_PROPERTY_COLLECT.getCode());
		clickMapStep3.setSubActions(actionConfigs);
		clickMapAction.addActionStep(clickMapStep3);
		
		Action clickIconAction = new Action();
		ActionStep clickIcionStep1 = new ActionStep();
		clickIcionStep1.setSort(1);
		clickIcionStep1.setActionStepId(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIcionStep1.setActionStepName(ActionEnum.ACT_CLICK_ICON.getCode());
		
		
		ActionStep clickIcionStep2 = new ActionStep();
		clickIcionStep2.setSort(2);
		clickIcionStep2.setActionStepId(ActionEnum.ACT_SELECT_RESTYPE.getCode());
		clickIcionStep2.setActionStepName(ActionEnum.ACT_SELECT_RESTYPE.getCode());
		
		
		ActionStep clickIcionStep3 = new ActionStep();
		clickIcionStep3.setSort(3);
		clickIcionStep3.setActionStepId(ActionEnum.ACT_PROPERTY_COLLECT.getCode());
		clickIcionStep3.setActionStepName(ActionEnum.ACT_PROPERTY_COLLECT.getCode());
		clickIcionStep3.setSubActions(actionConfigs);
		// The icon steps are created first and added here. The add order 1, 2, 3 matches their
		// sort values.
		clickIconAction.addActionStep(clickIcionStep1);
		clickIconAction.addActionStep(clickIcionStep2);
		clickIconAction.addActionStep(clickIcionStep3);
		
		
		SubBehaviorConfig subBehaviorConfig = new SubBehaviorConfig();
		subBehaviorConfig.setSubBehaviorId(behavior.get_id());
		subBehaviorConfig.setSubBehaviorName(behavior.getName());
		
		subBehaviorConfig.getActions().add(clickMapAction);
		subBehaviorConfig.getActions().add(clickIconAction);
		
		// A different one-character icon and a blue colour distinguish collect entries from the
		// other builders.
		subBehaviorConfig.setIcon(String.valueOf('\ue431'));
		subBehaviorConfig.setColor(Color.BLUE);
		subBehaviorConfig.setType(behavior.getType());
		subBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
		subBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
		subBehaviorConfig.setStepSort(behavior.getStepSort());
		subBehaviorConfig.setIsEmbed(behavior.getIsEmbed());
		
		behaviorConfig.getSubBehaviorConfigs().add(subBehaviorConfig);
		

	}
	
	/**
	 * Builds resource-mark and icon paths that end in a service step carrying the full sub-action
	 * list. There is no map-click path.
	 */
	private static void addMainSubBehaviorConfig(BehaviorConfig behaviorConfig, Behavior behavior){

		List<SubAction> actionConfigs = behavior.getActions();
		
		Action clickResourceAction = new Action();
		ActionStep clickResourceStep1 = new ActionStep();
		clickResourceStep1.setSort(1);
		clickResourceStep1.setActionStepId(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
		clickResourceStep1.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());

		ActionStep clickResourceStep2 = new ActionStep();
		clickResourceStep2.setSort(2);
		clickResourceStep2.setActionStepId(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
		clickResourceStep2.setActionStepName(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
		clickResourceStep2.setSubActions(actionConfigs);
		
		clickResourceAction.addActionStep(clickResourceStep1);
		clickResourceAction.addActionStep(clickResourceStep2);
		
		
		Action clickIconAction = new Action();
		ActionStep clickIcionStep1 = new ActionStep();
		clickIcionStep1.setSort(1);
		clickIcionStep1.setActionStepId(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIcionStep1.setActionStepName(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIconAction.addActionStep(clickIcionStep1);
		
		// Only the first search-scope sub-action is inserted, as step 2 of the icon path, wrapped
		// alone in its own list.
		for(SubAction subAction : actionConfigs){
			
			if(subAction.getInputType().equals(ActionEnum.ACT_SEARCH_SCOPE.getCode())){
				
				ActionStep clickIcionStep3 = new ActionStep();
				clickIcionStep3.setSort(clickIconAction.getActionSteps().size() + 1);
				clickIcionStep3.setActionStepId(ActionEnum.ACT_SEARCH_SCOPE.getCode());
				clickIcionStep3.setActionStepName(ActionEnum.ACT_SEARCH_SCOPE.getCode());
				
				List<SubAction> searchScopeConfigs = new ArrayList<SubAction>();
				searchScopeConfigs.add(subAction);
				clickIcionStep3.setSubActions(searchScopeConfigs);
				
				clickIconAction.addActionStep(clickIcionStep3);
				break;
			}
			
		}
		
		ActionStep clickIcionStep3 = new ActionStep();
		// Sort is 3 when a search-scope step was inserted, otherwise 2.
		clickIcionStep3.setSort(clickIconAction.getActionSteps().size() + 1);
		clickIcionStep3.setActionStepId(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
		clickIcionStep3.setActionStepName(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
		clickIcionStep3.setSubActions(actionConfigs);
		clickIconAction.addActionStep(clickIcionStep3);
		
		
		SubBehaviorConfig subBehaviorConfig = new SubBehaviorConfig();
		subBehaviorConfig.setSubBehaviorId(behavior.get_id());
		subBehaviorConfig.setSubBehaviorName(behavior.getName());
		// The icon is a one-character string. Red marks this builder's sub config.
		subBehaviorConfig.setIcon(String.valueOf('\ue430'));
		subBehaviorConfig.setColor(Color.RED);
		
		subBehaviorConfig.getActions().add(clickResourceAction);
		subBehaviorConfig.getActions().add(clickIconAction);
		subBehaviorConfig.setType(behavior.getType());
		subBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
		subBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
		subBehaviorConfig.setStepSort(behavior.getStepSort());
		subBehaviorConfig.setIsEmbed(behavior.getIsEmbed());

		behaviorConfig.getSubBehaviorConfigs().add(subBehaviorConfig);
		
		
	}
	
	//自动呼修
	private static void addAutoMaintenanceBehaviorConfig(BehaviorConfig behaviorConfig,Behavior behavior){

		// Builds resource-mark and icon paths, each two steps long with sorts 1 and 2. The second
		// step is auto-maintenance and carries the full sub-action list.
		List<SubAction> actionConfigs = behavior.getActions();	
		
		Action clickResourceAction = new Action();
		ActionStep clickResourceStep1 = new ActionStep();
		clickResourceStep1.setSort(1);
		clickResourceStep1.setActionStepId(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
		clickResourceStep1.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
		clickResourceAction.addActionStep(clickResourceStep1);
		
		ActionStep clickResourceStep2 = new ActionStep();
		// With one step already added, this evaluates to 2.
		clickResourceStep2.setSort(clickResourceAction.getActionSteps().size() + 1);
		clickResourceStep2.setActionStepId(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
		clickResourceStep2.setActionStepName(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
		clickResourceStep2.setSubActions(actionConfigs);
		clickResourceAction.addActionStep(clickResourceStep2);
		
		Action clickIconAction = new Action();
		ActionStep clickIcionStep1 = new ActionStep();
		clickIcionStep1.setSort(1);
		clickIcionStep1.setActionStepId(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIcionStep1.setActionStepName(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIconAction.addActionStep(clickIcionStep1);
		
		ActionStep clickIcionStep3 = new ActionStep();
		clickIcionStep3.setSort(clickIconAction.getActionSteps().size() + 1);
		clickIcionStep3.setActionStepId(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
		clickIcionStep3.setActionStepName(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
		clickIcionStep3.setSubActions(actionConfigs);
		clickIconAction.addActionStep(clickIcionStep3);
		
		SubBehaviorConfig subBehaviorConfig = new SubBehaviorConfig();
		subBehaviorConfig.setSubBehaviorId(behavior.get_id());
		subBehaviorConfig.setSubBehaviorName(behavior.getName());
		subBehaviorConfig.setIcon(String.valueOf('\ue435'));
		subBehaviorConfig.setColor(Color.LTGRAY);
		// Only this builder sets behaviorConfigId, using the auto-maintenance code, so its sub
		// config can be told apart from a service config of the same behavior.
		subBehaviorConfig.setBehaviorConfigId(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
		subBehaviorConfig.getActions().add(clickResourceAction);
		subBehaviorConfig.getActions().add(clickIconAction);
		subBehaviorConfig.setType(behavior.getType());
		subBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
		subBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
		subBehaviorConfig.setStepSort(behavior.getStepSort());
		subBehaviorConfig.setIsEmbed(behavior.getIsEmbed());

		behaviorConfig.getSubBehaviorConfigs().add(subBehaviorConfig);
		
	}
	
	// 一键处置
	private static void addOnKeyHandleBehaviorConfig(BehaviorConfig behaviorConfig, Behavior behavior){

		// Builds map, resource-mark and icon paths that end in a one-key-handle step. Each path
		// also gets a trailing call step when the behavior has a call sub-action.
		List<SubAction> actionConfigs = behavior.getActions();	
		Action clickMapAction = new Action();
		ActionStep clickMapStep1 = new ActionStep();
		clickMapStep1.setActionStepId(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setActionStepName(ActionEnum.ACT_CLICK_MAP.getCode());
		clickMapStep1.setSort(1);
		clickMapAction.addActionStep(clickMapStep1);
		
		ActionStep clickMapStep2 = new ActionStep();
		// With one step already added, these evaluate to 2 and then 3.
		clickMapStep2.setSort(clickMapAction.getActionSteps().size() + 1);
		clickMapStep2.setActionStepId(ActionEnum.ACT_SELECT_COMMON_RESTYPE.getCode());
		clickMapStep2.setActionStepName(ActionEnum.ACT_SELECT_COMMON_RESTYPE.getCode());
		clickMapAction.addActionStep(clickMapStep2);
		
		ActionStep clickMapStep3 = new ActionStep();
		clickMapStep3.setSort(clickMapAction.getActionSteps().size() + 1);
		clickMapStep3.setActionStepId(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickMapStep3.setActionStepName(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickMapStep3.setSubActions(actionConfigs);
		clickMapAction.addActionStep(clickMapStep3);
		
		// The call step carries no sub-actions and is appended last. The map path's sorts then
		// become 1 click map, 2 common resource type, 3 one-key handle, 4 call.
		if(behavior.getSubActionByInputType(ActionEnum.ACT_CALL.getCode()) != null){
			ActionStep clickMapStep4 = new ActionStep();
			clickMapStep4.setSort(clickMapAction.getActionSteps().size() + 1);
			clickMapStep4.setActionStepId(ActionEnum.ACT_CALL.getCode());
			clickMapStep4.setActionStepName(ActionEnum.ACT_CALL.getCode());
			
			clickMapAction.addActionStep(clickMapStep4);
		}
		
		Action clickResourceAction = new Action();
		ActionStep clickResourceStep1 = new ActionStep();
		clickResourceStep1.setSort(1);
		clickResourceStep1.setActionStepId(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
		clickResourceStep1.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());

		ActionStep clickResourceStep2 = new ActionStep();
		clickResourceStep2.setSort(2);
		clickResourceStep2.setActionStepId(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickResourceStep2.setActionStepName(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickResourceStep2.setSubActions(actionConfigs);
		
		clickResourceAction.addActionStep(clickResourceStep1);
		clickResourceAction.addActionStep(clickResourceStep2);
		
		// The same call check is repeated for each path, so a behavior with a call sub-action gets
		// a call step in all three. Here it takes sort 3.
		if(behavior.getSubActionByInputType(ActionEnum.ACT_CALL.getCode()) != null){
			ActionStep clickResourceStep3 = new ActionStep();
			clickResourceStep3.setSort(clickResourceAction.getActionSteps().size() + 1);
			clickResourceStep3.setActionStepId(ActionEnum.ACT_CALL.getCode());
			clickResourceStep3.setActionStepName(ActionEnum.ACT_CALL.getCode());
			
			clickResourceAction.addActionStep(clickResourceStep3);
		}
		
		Action clickIconAction = new Action();
		ActionStep clickIcionStep1 = new ActionStep();
		clickIcionStep1.setSort(1);
		clickIcionStep1.setActionStepId(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIcionStep1.setActionStepName(ActionEnum.ACT_CLICK_ICON.getCode());
		clickIconAction.addActionStep(clickIcionStep1);
		
		for(SubAction subAction : actionConfigs){
			if(subAction.getInputType().equals(ActionEnum.ACT_SEARCH_SCOPE.getCode())){
				
				ActionStep clickIcionStep3 = new ActionStep();
				// A fixed sort of 2 matches the count-based value, because only the click-icon
				// step precedes it.
				clickIcionStep3.setSort(2);
				clickIcionStep3.setActionStepId(ActionEnum.ACT_SEARCH_SCOPE.getCode());
				clickIcionStep3.setActionStepName(ActionEnum.ACT_SEARCH_SCOPE.getCode());
				
				List<SubAction> searchScopeConfigs = new ArrayList<SubAction>();
				searchScopeConfigs.add(subAction);
				clickIcionStep3.setSubActions(searchScopeConfigs);
				
				clickIconAction.addActionStep(clickIcionStep3);
				break;
			}	
		}
		
		ActionStep clickIcionStep2 = new ActionStep();
		// Sort is 3 after a search-scope step, otherwise 2. A following call step then gets 4 or
		// 3.
		clickIcionStep2.setSort(clickIconAction.getActionSteps().size() + 1);
		clickIcionStep2.setActionStepId(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickIcionStep2.setActionStepName(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
		clickIcionStep2.setSubActions(actionConfigs);
		clickIconAction.addActionStep(clickIcionStep2);
		
		if(behavior.getSubActionByInputType(ActionEnum.ACT_CALL.getCode()) != null){
			ActionStep clickIcionStep3 = new ActionStep();
			clickIcionStep3.setSort(clickIconAction.getActionSteps().size() + 1);
			clickIcionStep3.setActionStepId(ActionEnum.ACT_CALL.getCode());
			clickIcionStep3.setActionStepName(ActionEnum.ACT_CALL.getCode());
			clickIconAction.addActionStep(clickIcionStep3);
		}
		
		SubBehaviorConfig subBehaviorConfig = new SubBehaviorConfig();
		subBehaviorConfig.setSubBehaviorId(behavior.get_id());
		subBehaviorConfig.setSubBehaviorName(behavior.getName());
		
		subBehaviorConfig.getActions().add(clickMapAction);
		subBehaviorConfig.getActions().add(clickResourceAction);
		subBehaviorConfig.getActions().add(clickIconAction);
		
		// Same icon and magenta colour as the property-add builder, but with no light-grey
		// override based on resource type.
		subBehaviorConfig.setIcon(String.valueOf('\ue432'));
		subBehaviorConfig.setColor(Color.MAGENTA);
		subBehaviorConfig.setType(behavior.getType());
		subBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
		subBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
		subBehaviorConfig.setStepSort(behavior.getStepSort());
		subBehaviorConfig.setIsEmbed(behavior.getIsEmbed());
		
		behaviorConfig.getSubBehaviorConfigs().add(subBehaviorConfig);	
	}
	
	
}
