/*
 * Keeps audit rules in one XML file at Globals.AUDIT_RULE_FILE_PATH: an audit_rules root holds one
 * audit_rule element per rule, with the name as an attribute and the other fields as child
 * elements. getAuditRules parses the whole file into AuditRule objects, and saveAuditRules builds
 * a new document from a list and writes it to that path. Every lookup and change method reads the
 * full list first and works on it in memory. Change methods then write the full list back, and no
 * rule list is kept between calls.
 */
package com.norrolix.analyzer.service.impl;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.tool.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Service
public class AuditService implements IAuditService {
	
	public final static String AUDIT_RULES = "audit_rules"; //审计策略根节点
	public final static String AUDIT_RULE = "audit_rule"; //审计策略项
	public final static String AUDIT_RULE_NAME = "name"; //审计策略名称
	private final static String USERTYPE = "usertype"; //用户类型
	private final static String IPTYPE = "iptype"; //IP类型
	public final static String INTERVAL = "interval"; //时间间隔
	public final static String TIMES = "times";	//次数
	private final static String DTTYPE = "dttype";  //日期类型
	public final static String USERS = "users";	//用户列表
	public final static String OPERATIONS = "operations"; //操作列表
	public final static String ALLOW_IP = "allow_ip"; //允许的IP列表
	public final static String ALLOW_DT = "allow_dt"; //允许的日期列表

	
	public AuditService() { }

	public List<AuditRule> getAuditRules() {
		FileUtil.createXmlFile(Globals.AUDIT_RULE_FILE_PATH, AUDIT_RULES);
		File ruleFile = new File(Globals.AUDIT_RULE_FILE_PATH);
			
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object document = xmlReader.parse(ruleFile);
		Object rootElement = xmlReader.getRootElement(document);
		
		List<Object> ruleNodes = xmlReader.getChildNodes(rootElement);
		List<AuditRule> ruleList = new ArrayList<AuditRule>();
		// Each child of the root becomes one rule, in file order; child element names are not
		// checked here.
		for(Object ruleNode : ruleNodes) {
			AuditRule rule = new AuditRule();
			rule.setName(StringUtil.trimToEmpty(xmlReader.getAttributeValue(ruleNode, AUDIT_RULE_NAME)));
			
			List<Object> ruleChildNodes = xmlReader.getChildNodes(ruleNode);
			for(Object pNode : ruleChildNodes) {
				String tmpName = xmlReader.getElementName(pNode);
				// Values are trimmed to empty, so a numeric field holding an empty or non-numeric
				// value makes Integer.valueOf throw NumberFormatException and the whole read
				// fails.
				String tmpVal = StringUtil.trimToEmpty(xmlReader.getElementValue(pNode));
				// Fields are matched by element name, so their order in the file does not matter;
				// unknown names are ignored, and a repeated element overwrites the earlier value.
				if(INTERVAL.equals(tmpName)) {
					rule.setInterval(Integer.valueOf(tmpVal));
				}
				else if(TIMES.equals(tmpName)) {
					rule.setTimes(Integer.valueOf(tmpVal));
				}
				else if(USERTYPE.equals(tmpName)) {
					rule.setUserType(Integer.valueOf(tmpVal));
				}
				else if(USERS.equals(tmpName)) {
					rule.setUserStr(tmpVal);
				}
				else if(OPERATIONS.equals(tmpName)) {
					rule.setOptStr(tmpVal);
				}
				else if(IPTYPE.equals(tmpName)) {
					rule.setIpType(Integer.valueOf(tmpVal));
				}
				else if(ALLOW_IP.equals(tmpName)) {
					rule.setAllowIpStr(tmpVal);
				}
				else if(DTTYPE.equals(tmpName)) {
					rule.setDtType(Integer.valueOf(tmpVal));
				}
				else if(ALLOW_DT.equals(tmpName)) {
					rule.setAllowDtStr(tmpVal);
				}
			}
			
			//增加策略项到列表
			ruleList.add(rule);
		}
		
		return ruleList;
	}

	@Override
	public AuditRule getAuditRule(String name) {
		List<AuditRule> ruleList = this.getAuditRules();
		for(AuditRule rule : ruleList) {
			// Matching is exact and case-sensitive and returns the first rule with that name, or
			// null if none matches; a null name throws NullPointerException.
			if(name.equals(rule.getName()))
				return rule;
		}
		return null;
	}
	
	@Override
	public boolean existAuditRule(String name) {
		List<AuditRule> ruleList = this.getAuditRules();
		for(AuditRule rule : ruleList) {
			// Uses the same exact match as getAuditRule, so the two agree on whether a name
			// exists.
			if(name.equals(rule.getName()))
				return true;
		}
		return false;
	}

	public void saveAuditRules(List<AuditRule> ruleList) {
		// 创建XML文档对象
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		Object document = xmlWriter.createDocument();
		
		Object rulesElement = xmlWriter.addChildElement(document, AUDIT_RULES);
		
		Object ruleElement = null, tmpElement = null;
		// Each rule gets all nine fields; numbers are written with String.valueOf so getAuditRules
		// can parse them back with Integer.valueOf.
		for (AuditRule rule : ruleList) {
			ruleElement = xmlWriter.addChildElement(rulesElement, AUDIT_RULE);
			xmlWriter.addAttribute(ruleElement, AUDIT_RULE_NAME, rule.getName());
			
			tmpElement = xmlWriter.addChildElement(ruleElement, USERS);
			xmlWriter.setElementValue(tmpElement, rule.getUserStr());
			
			tmpElement = xmlWriter.addChildElement(ruleElement, OPERATIONS);
			xmlWriter.setElementValue(tmpElement, rule.getOptStr());
			
			tmpElement = xmlWriter.addChildElement(ruleElement, INTERVAL);
			xmlWriter.setElementValue(tmpElement, String.valueOf(rule.getInterval()));
			
			tmpElement = xmlWriter.addChildElement(ruleElement, TIMES);
			xmlWriter.setElementValue(tmpElement, String.valueOf(rule.getTimes()));
			
			tmpElement = xmlWriter.addChildElement(ruleElement, ALLOW_IP);
			xmlWriter.setElementValue(tmpElement, rule.getAllowIpStr());
			
			tmpElement = xmlWriter.addChildElement(ruleElement, ALLOW_DT);
			xmlWriter.setElementValue(tmpElement, rule.getAllowDtStr());
			
			tmpElement = xmlWriter.addChildElement(ruleElement, USERTYPE);
			xmlWriter.setElementValue(tmpElement, String.valueOf(rule.getUserType()));
			
			tmpElement = xmlWriter.addChildElement(ruleElement, IPTYPE);
			xmlWriter.setElementValue(tmpElement, String.valueOf(rule.getIpType()));
			
			tmpElement = xmlWriter.addChildElement(ruleElement, DTTYPE);
			xmlWriter.setElementValue(tmpElement, String.valueOf(rule.getDtType()));
		}
		xmlWriter.write(document, new File(Globals.AUDIT_RULE_FILE_PATH));
	}

	/**
	 * 重命名审计策略
	 */
	public void renameAuditRule(String orgName, String newName) {
		List<AuditRule> ruleList = this.getAuditRules();
		
		// Only the first rule named orgName is renamed; if none matches, the unchanged list is
		// still written back. No check is made for an existing rule already named newName.
		for(AuditRule rule : ruleList) {
			if(StringUtil.equals(rule.getName(), orgName)) {
				rule.setName(newName);
				break;
			}
		}
		this.saveAuditRules(ruleList);
	}

	@Override
	public void createAuditRule(AuditRule rule) throws RuntimeException {

		List<AuditRule> ruleList = this.getAuditRules();
		// Appended at the end with no duplicate-name check; if two rules share a name,
		// getAuditRule returns the earlier one.
		ruleList.add(rule);
		this.saveAuditRules(ruleList);
	}

	@Override
	public void modifyAuditRule(AuditRule rule) {
		List<AuditRule> ruleList = this.getAuditRules();
		List<AuditRule> tempRuleList = new ArrayList<AuditRule>();
		
		for(AuditRule tempRule : ruleList) {
			// Every stored rule with the same name is replaced by the given object in its original
			// position, keeping order; if none matches, nothing is added and the same rules are
			// written back.
			if(StringUtil.equals(rule.getName(), tempRule.getName())) {
				tempRuleList.add(rule);
			}
			else {
				tempRuleList.add(tempRule);
			}
		}
		this.saveAuditRules(tempRuleList);
	}

	@Override
	public void dropAuditRule(AuditRule rule) {
		List<AuditRule> ruleList = this.getAuditRules();
		List<AuditRule> tempRuleList = new ArrayList<AuditRule>();
		
		for(AuditRule tempRule : ruleList) {
			// Removal is by name, not object identity, so every rule with that name is dropped.
			if(!StringUtil.equals(rule.getName(), tempRule.getName())) {
				tempRuleList.add(tempRule);
			}
		}
		this.saveAuditRules(tempRuleList);
	}
}
