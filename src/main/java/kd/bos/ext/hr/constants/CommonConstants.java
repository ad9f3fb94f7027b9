package kd.bos.ext.hr.constants;

import java.util.Arrays;
import java.util.List;

/**
 * 员工相关表单配置，包含公共常量
 */
public interface CommonConstants {
    // 当前员工  员工（全局搜索）不限专兼及在职状态  员工（人才盘点）专兼且在职且当前版本
    String HRPI_PERSONF7QUERY = "hrpi_personf7query"; 
    // 员工（在职） 专兼 且 在职 且 当前版本
    String HRPI_EMPLOYEEF7QUERY = "hrpi_employeef7query"; // 当前员工
    // 部门人员（所有人员和本部门兼职人员）分录表单Id
    String HRPI_DEPEMPF7QUERY = "hrpi_depempf7query"; 
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws; treat it as a read-only
     * lookup.
     */
    List<String> PERSON_QUERY_PROP = Arrays.asList(HRPI_EMPLOYEEF7QUERY, HRPI_PERSONF7QUERY, HRPI_DEPEMPF7QUERY);
    
    String SUCCESS = "success";
}
