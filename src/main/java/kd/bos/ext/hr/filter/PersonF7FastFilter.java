/*
 * Adds a fixed base condition to every person picker list: current version, initstatus 2 and
 * datastatus 1. It then narrows the list according to the bill form id of the QueryEdit that
 * opened the picker. Two labor relation status id sets are loaded once, in the static initializer,
 * from enabled hbss_laborrelstatus rows, and they back the in-service and departed branches. Each
 * branch appends its own employment, position and version conditions. A source that is not a
 * QueryEdit gets only the base condition, and an unknown form id requires a status from the first
 * set.
 */
package kd.bos.ext.hr.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.metadata.edit.QueryEdit;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 人员基础资料选择器预置过滤器
 */
public class PersonF7FastFilter extends AbstractBasedataController {

	private static final long serialVersionUID = 2965249141857019220L;
	// 劳动关系状态定位入职状态ID
	private static final Long LABRELSTATUSPRD_ING = 1010L;
	// 劳动关系状态定位退离职状态ID
	private static final Long LABRELSTATUSPRD_END = 1020L;
	// 劳动关系在职状态
	private static final Set<Long> LABORREL_STATUS = new HashSet<>();
	// 劳动关系退出状态
	private static final Set<Long> LABORREL_STATUS_STP;

	static {
		// Loaded once per class loading through loadFromCache, so both sets keep whichever status
		// rows were enabled at that time. An empty result leaves a set empty.
		QFilter qFilter = new QFilter("labrelstatusprd", QCP.equals, LABRELSTATUSPRD_ING);
		QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
		Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id",
				new QFilter[] { qFilter, enableFilter });
		if (!CollectionUtils.isEmpty(entityCfMap)) {
			entityCfMap.values().forEach(labrel -> LABORREL_STATUS.add(labrel.getLong("id")));
		}

		LABORREL_STATUS_STP = new HashSet<>();
		QFilter sFilter = new QFilter("labrelstatusprd", QCP.equals, LABRELSTATUSPRD_END);
		Map<Object, DynamicObject> stpMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id",
				new QFilter[] { sFilter, enableFilter });
		if (!CollectionUtils.isEmpty(stpMap)) {
			stpMap.values().forEach(labrel -> LABORREL_STATUS_STP.add(labrel.getLong("id")));
		}
	}

	@Override
	public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
		// The custom filter is appended to the list filter parameters after the parent has built
		// its own.
		super.buildBaseDataCoreFilter(event);
		// 获取已有查询过滤列表对象
		List<QFilter> qFilters = event.getListShowParameter().getListFilterParameter().getQFilters();

		// 添加过滤参数
		qFilters.add(getCustomFilter(event));
	}

	/**
	 * 构造自定义过滤
	 * @param event
	 * @return
	 */
	private QFilter getCustomFilter(BaseDataCustomControllerEvent event) {
		// 构造自定义过滤
		// 不显示初始化未完成
		QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
		QFilter initFinishFilter = new QFilter("initstatus", QCP.equals, "2");
		QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
		// Base condition shared by every branch, and the only one when the source is not a
		// QueryEdit.
		currentFilter.and(initFinishFilter)
			.and(dataStatusFilter);

		Object source = event.getSource();
		// Show parameter of the list, read for the isAllowInfoClassifyEdit and querylastonbrd
		// custom params.
		FormShowParameter formShowParameter = event.getListShowParameter().getShowParameter();

		// 取QueryEdit的标识，定位查询基础资料列表类型
		if (source instanceof QueryEdit) {
			QueryEdit queryEdit = (QueryEdit) source;
			String billFormId = queryEdit.getBillFormId();
			// Full selector: latest entry relation record, current entry relation version,
			// empposing 1 on the position, and a labor relation status from LABORREL_STATUS. The
			// info-classify flag below widens the status set.
			if ("hrpi_personf7querylist".equals(billFormId)) { // 当前员工（全选择器）不显示离职后返聘与再入职
				QFilter islatestrecordFilter = new QFilter("hrpi_empentrel.islatestrecord", QCP.equals, "1");
				QFilter currentVersionFilter = new QFilter("hrpi_empentrel.iscurrentversion", QCP.equals, "1");
				QFilter onBordLaborRelStatusFilter = new QFilter("hrpi_empentrel.laborrelstatus", QCP.in, LABORREL_STATUS);
				QFilter empposingFilter = new QFilter("hrpi_empposorgrel.empposing", QCP.equals, "1");
				
				// 信息分类控制标识
				Object isAllowInfoClassifyEdit = formShowParameter.getCustomParam("isAllowInfoClassifyEdit");
				// When present, the parameter must be a Boolean; another type makes the cast throw
				// ClassCastException.
				if (isAllowInfoClassifyEdit != null && (Boolean) isAllowInfoClassifyEdit) {
					QFilter quitLaborRelStatusFilter = new QFilter("hrpi_empentrel.laborrelstatus", QCP.in, LABORREL_STATUS_STP);
					// With the flag, both the in-service and the departed status sets are
					// accepted.
					onBordLaborRelStatusFilter = onBordLaborRelStatusFilter.or(quitLaborRelStatusFilter); // 显示在职和离职人员
					QFilter lastFilter = new QFilter("hrpi_empposorgrel.islatestrecord", QCP.equals, "1");
					QFilter busFilter = new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "2");
					// The position condition is built as latest record with businessstatus 2, then
					// or'd with businessstatus 1. This lets a departed person's latest position
					// pass alongside active ones.
					lastFilter.and(busFilter)
					.or(new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1"));
					
					currentFilter.and(lastFilter); // 并关联最新记录
				} else {
					// Without the flag, only position records with businessstatus 1 pass.
					QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1");
					currentFilter.and(lastFilter); // 关联最新记录
				}
				
				currentFilter.and(islatestrecordFilter)
					.and(empposingFilter)
					.and(onBordLaborRelStatusFilter)
					.and(currentVersionFilter);
			} else if ("hrpi_depempf7querylist".equals(billFormId)) { // 部门人员（所有人员和本部门兼职人员）
				// Department member list: otclassify 1010 plus current versions of the position,
				// entry relation and person records.
				QFilter otclassifyFilter = new QFilter("otclassify", QCP.equals, 1010L);
				QFilter eFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
				QFilter tFilter = new QFilter("hrpi_empentrel.iscurrentversion", QCP.equals, "1");
				QFilter pFilter = new QFilter("hrpi_person.iscurrentversion", QCP.equals, "1");
				
				currentFilter.and(otclassifyFilter)
					.and(eFilter).and(tFilter).and(pFilter);
			} else if ("hrpi_employeef7querylist".equals(billFormId) || "hrpi_empf7redlistvague".equals(billFormId)) { // 所有人员
				// 非离职后被返聘 视同离职员工返聘
				QFilter islatestrecordFilter = new QFilter("islatestrecord", QCP.equals, "1");
				// 雇佣状态在职
				QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
				//  任职经历最新版本是在职
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1");
				// 员工任职经历当前版本
				QFilter cFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
				// 人员当前版本
				QFilter pFilter = new QFilter("hrpi_person.iscurrentversion", QCP.equals, "1");
				// Requires the latest record and businessstatus 1 on the row, businessstatus 1 on
				// the position, and current position and person versions.
				currentFilter.and(islatestrecordFilter)
					.and(businessStatusFilter)
					.and(lastFilter)
					.and(cFilter)
					.and(pFilter);
			} else if ("hrpi_deppromemberf7list".equals(billFormId)) { // 任职兼职人员
				// Adds only otclassify 1020 to the base condition.
				QFilter otclassifyFilter = new QFilter("otclassify", QCP.equals, 1020L);
				currentFilter.and(otclassifyFilter);
			} else if ("hrpi_employeequitf7list".equals(billFormId)) { // 离职员工（不提供双击查看）
				//离职员工过滤条件
				//1.任职经历有多条的情况下，查询出每个员工的最新记录，发现是离职状态的，在离职员工里面进行显示
				//2.任职经历只有一条记录的情况下，该员工已离职，在离职员工里面进行显示
				//3.任职经历只有一条记录的情况下，该员工是在职，在离职员工里面不显示
				//4.如果一个员工在离职后又再入职，任职经历有多条的情况下，在离职员工里面只能查询出该员工的最新的记录为在职状态，不进行显示
				QFilter bus = new QFilter("laborrelstatus", QCP.in, LABORREL_STATUS_STP);
				// The departed status set is checked on the row's laborrelstatus, together with
				// the position's latest record flag.
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.islatestrecord", QCP.equals, "1");
				currentFilter.and(bus)
					.and(lastFilter);
				// 离职员工仅查询最新离职人员
                if ("querylastonbrd".equals(formShowParameter.getCustomParam("querylastonbrd"))) {
                    // When the custom param querylastonbrd equals "querylastonbrd", this adds a
                    // condition comparing 1 with 1 under not_equals. No row satisfies it, so the
                    // list comes back empty.
                    QFilter notFindFilter = new QFilter("1", QCP.not_equals, 1);
                    currentFilter.and(notFindFilter);
                }
			} else if ("hrpi_employeelist".equals(billFormId)) { // 员工（人才盘点） 
				// Talent review list: only the current position version is added to the base
				// condition.
				QFilter cFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
				currentFilter.and(cFilter);
			} else if ("hrpi_latestemployeelist".equals(billFormId)) { // 员工（全局搜索） 当前员工 且 最新的任职经历的任职雇佣 是在职 
				// 非离职后被返聘
				QFilter islatestrecordFilter = new QFilter("islatestrecord", QCP.equals, "1");
				QFilter isCurrentFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
				QFilter empDataStatusFilter = new QFilter("hrpi_empposorgrel.datastatus", QCP.equals, "1");
				QFilter isPrimary = new QFilter("hrpi_empposorgrel.isprimary", QCP.equals, "1");
				//  任职经历最新记录或在职
				
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.islatestrecord", QCP.equals, "1")
			            .or(new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1"));
				// Global search requires a current, primary position with datastatus 1 and the
				// latest entry record. The position must also be either its latest record or have
				// businessstatus 1.
				currentFilter.and(isCurrentFilter) 
				.and(isPrimary)  
				.and(empDataStatusFilter)
				.and(islatestrecordFilter)
				.and(lastFilter);
			} else {
				// Any other form id keeps people whose employee labor relation status is in the
				// in-service set.
				QFilter bus = new QFilter("hrpi_empposorgrel.employee.laborrelstatus", QCP.in, LABORREL_STATUS);
				currentFilter.and(bus);
			}
		}
		// Never null: at minimum the base condition is returned, so the add in
		// buildBaseDataCoreFilter always receives a filter.
		return currentFilter;
	}
	
}
