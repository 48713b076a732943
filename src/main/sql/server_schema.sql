-- The two tables that the app reads on the survey's SQL Server but never creates.
-- Run once in the survey's database; the app creates all other tables itself.
-- A device is registered by a row in RCLiquidTest_Reglap (device_id, Syncactive = 'True').

-- Which server table holds each field of the interview details (InterviewDetails.txt).
-- Fixed fields (Fix = 1, no table) go into every data table; fields not listed here go
-- into RCLiquidTest_Missing.
create table RCLiquidTest_UploadStructure (FieldName nvarchar(100), TableName nvarchar(100),
    TableId int, Fix bit)

-- One row a device: whether it may sync, and the state of its last sync.
create table RCLiquidTest_Reglap (device_id nvarchar(10), Syncactive nvarchar(10),
    Active nvarchar(10), uplstatus nvarchar(100), UplLoginTime nvarchar(30),
    UplLogoutTime nvarchar(30), UplFreshRec int, UplModifiedRec int, UplCenter nvarchar(50),
    UplFileName nvarchar(250), UplLatitude nvarchar(100), UplLogitude nvarchar(100),
    UplAddress nvarchar(350))

insert into RCLiquidTest_UploadStructure (FieldName, TableName, TableId, Fix) values
    ('Respondent_Id', '', 0, 1),
    ('Unique_Resp_Id', '', 0, 1),
    ('Respondent_Name', '', 0, 1),
    ('Q1', 'TBL1', 1, 0),
    ('Q2', 'TBL1', 1, 0),
    ('Q3', 'TBL2', 2, 0),
    ('EndRec', 'TBL2', 2, 0)
